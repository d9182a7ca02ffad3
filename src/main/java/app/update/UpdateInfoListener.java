package app.update;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;

/**
 * Play tasks' OnSuccessListener whose result goes to invoke, an AppUpdateInfo as the app reads it
 * (UpdateInfo).
 */
public interface UpdateInfoListener extends OnSuccessListener {
    Object invoke(Object value);

    @Override
    default void onSuccess(Object result) {
        invoke(result instanceof AppUpdateInfo ? new UpdateInfo((AppUpdateInfo) result) : result);
    }
}
