package app.update;

import android.app.PendingIntent;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;

import java.lang.reflect.Method;

/**
 * Play app-update's AppUpdateInfo as the app reads it: updateAvailability is its update
 * availability (UpdateAvailability.UPDATE_AVAILABLE when an update is available), immediateIntent
 * the intent that starts an immediate update (null when that flow is not allowed), flowStarted
 * whether the app has started that flow.
 */
public final class UpdateInfo {
    public final int updateAvailability;
    public final PendingIntent immediateIntent;
    public boolean flowStarted;

    public UpdateInfo(AppUpdateInfo info) {
        this.updateAvailability = info.updateAvailability();
        this.immediateIntent = immediateIntent(info);
    }

    /**
     * AppUpdateInfo hands the intent of an update type only to the library's own
     * startUpdateFlowForResult, through its package-private selector (zza in app-update 2.1.0).
     */
    private static PendingIntent immediateIntent(AppUpdateInfo info) {
        try {
            Method select = AppUpdateInfo.class.getDeclaredMethod("zza", AppUpdateOptions.class);
            select.setAccessible(true);
            return (PendingIntent) select.invoke(info, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
