package app.compat;

import android.app.Application;

import app.recreate.RecreateWatcher;

/**
 * A main-thread step of an activity recreation: kind 5 gives the watcher the recreated activity's
 * token, kind 6 unregisters the watcher from the application.
 */
public final class CallbackRunner implements Runnable {
    private final Object owner;
    private final int kind;
    private final Object value;

    public CallbackRunner(Object owner, int kind, Object value) {
        this.owner = owner;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                ((RecreateWatcher) owner).token = value;
                return;
            default:
                ((Application) owner).unregisterActivityLifecycleCallbacks((RecreateWatcher) value);
                return;
        }
    }
}
