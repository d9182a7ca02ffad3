package app.recreate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Watches an activity being recreated below API 28 (core's ActivityRecreator.LifecycleCheckCallbacks):
 * when the old instance is paused after being destroyed without having started again, its stop is
 * queued at the front of the main queue, since the platform would skip it.
 */
public final class RecreateWatcher implements Application.ActivityLifecycleCallbacks {
    // Set on the main thread right after registration, to the token of the activity being recreated.
    public Object token;
    private Activity activity;
    private final int recreatingHashCode;
    private boolean started;
    private boolean destroyed;
    private boolean stopQueued;

    public RecreateWatcher(Activity aboutToRecreate) {
        this.activity = aboutToRecreate;
        this.recreatingHashCode = aboutToRecreate.hashCode();
    }

    @Override
    public void onActivityStarted(Activity started) {
        if (activity == started) {
            this.started = true;
        }
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (activity == destroyed) {
            activity = null;
            this.destroyed = true;
        }
    }

    @Override
    public void onActivityPaused(Activity paused) {
        if (destroyed && !stopQueued && !started && queueOnStop(paused)) {
            stopQueued = true;
            token = null;
        }
    }

    private boolean queueOnStop(Activity paused) {
        try {
            Object pausedToken = ActivityRestarter.tokenField.get(paused);
            if (pausedToken != token || paused.hashCode() != recreatingHashCode) {
                return false;
            }
            Object activityThread = ActivityRestarter.threadField.get(paused);
            ActivityRestarter.mainHandler.postAtFrontOfQueue(() -> {
                try {
                    if (ActivityRestarter.stopMethod != null) {
                        ActivityRestarter.stopMethod.invoke(activityThread, pausedToken, false, "AppCompat recreation");
                    } else {
                        ActivityRestarter.legacyStopMethod.invoke(activityThread, pausedToken, false);
                    }
                } catch (RuntimeException e) {
                    // The platform's own "Unable to stop" failure is passed on, as it would be.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable t) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                }
            });
            return true;
        } catch (Throwable t) {
            Log.e("ActivityRecreator", "Exception while fetching field values", t);
            return false;
        }
    }

    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity resumed) {
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity saving, Bundle outState) {
    }
}
