package C0;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;

/**
 * Play tasks' OnSuccessListener under its short name: the result goes to b, an AppUpdateInfo as
 * the app reads it (N0.a_2).
 */
public interface n_2 extends OnSuccessListener {
    Object b(Object value);

    @Override
    default void onSuccess(Object result) {
        b(result instanceof AppUpdateInfo ? new N0.a_2((AppUpdateInfo) result) : result);
    }
}
