package N0;

import android.app.PendingIntent;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;

import java.lang.reflect.Method;

/**
 * Play app-update's AppUpdateInfo as the app reads it: a is its update availability (2 when an
 * update is available), b the intent that starts an immediate update (null when that flow is not
 * allowed), c whether the app has started that flow.
 */
public final class a_2 {
    public final int a;
    public final PendingIntent b;
    public boolean c;

    public a_2(AppUpdateInfo info) {
        this.a = info.updateAvailability();
        this.b = immediateIntent(info);
    }

    /**
     * AppUpdateInfo hands the intent of an update type only to the library's own
     * startUpdateFlowForResult, through its package-private selector (zza in app-update 2.1.0).
     */
    private static PendingIntent immediateIntent(AppUpdateInfo info) {
        try {
            Method select = AppUpdateInfo.class.getDeclaredMethod("zza", AppUpdateOptions.class);
            select.setAccessible(true);
            return (PendingIntent) select.invoke(info, l_2.a());
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
