package N0;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

/**
 * Play app-update's per-process component under its short name: it keeps the application
 * context, and f makes the real AppUpdateManager for it once.
 */
public final class f {
    public final Context a;
    private AppUpdateManager manager;

    public f(Context context, int unused) {
        this.a = context;
    }

    public synchronized AppUpdateManager f() {
        if (manager == null) {
            manager = AppUpdateManagerFactory.create(a);
        }
        return manager;
    }
}
