package N0;

import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;

/**
 * Play app-update's AppUpdateOptions under its short name: a gives the options of an immediate
 * update, the flow the app starts.
 */
public final class l_2 {
    private l_2() {
    }

    public static AppUpdateOptions a() {
        return AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE);
    }
}
