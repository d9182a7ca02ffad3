package pending;

import app.xray.XrayRunner;

/**
 * A callback queued in androidx.activity.r_2 and run when its queue is drained.
 */
public interface PendingCallback {
    void onPending(XrayRunner runner);
}
