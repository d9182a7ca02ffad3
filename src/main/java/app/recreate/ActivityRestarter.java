/*
 * Looks up, once when the class loads, the private Activity fields and ActivityThread methods used
 * to stop an activity during recreation, plus a main-thread Handler. Every lookup swallows its
 * failure and yields null, so each member can be null and callers check before use. The relaunch
 * method is looked up only on API 26 and 27; elsewhere it stays null.
 */
package app.recreate;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The platform hooks that recreating an activity below API 28 needs (core's ActivityRecreator),
 * looked up once by reflection; any that the platform lacks stays null.
 */
public final class ActivityRestarter {
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Field threadField = field("mMainThread");
    public static final Field tokenField = field("mToken");
    public static final Method stopMethod;
    public static final Method legacyStopMethod;
    public static final Method relaunchMethod;

    static {
        Class<?> activityThread = null;
        // If ActivityThread cannot be loaded, every method lookup below sees a null owner and
        // yields null.
        try {
            activityThread = Class.forName("android.app.ActivityThread");
        } catch (Throwable ignored) {
        }
        // Both overloads are looked up; each is non-null only if this platform declares it, and
        // either or both may be null.
        stopMethod = method(activityThread, "performStopActivity", IBinder.class, boolean.class, String.class);
        legacyStopMethod = method(activityThread, "performStopActivity", IBinder.class, boolean.class);
        // Only API 26 and 27 relaunch through ActivityThread.
        boolean needsRelaunch = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27;
        relaunchMethod = needsRelaunch ? method(activityThread, "requestRelaunchActivity", IBinder.class, List.class, List.class,
                int.class, boolean.class, Configuration.class, Configuration.class, boolean.class, boolean.class) : null;
    }

    private ActivityRestarter() {
    }

    /**
     * Searches only fields declared on Activity itself, not inherited ones, and makes the field
     * accessible; any failure returns null.
     */
    private static Field field(String name) {
        try {
            Field field = Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method method(Class<?> owner, String name, Class<?>... parameterTypes) {
        // A missing owner class short-circuits to null instead of throwing.
        if (owner == null) {
            return null;
        }
        try {
            Method method = owner.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
