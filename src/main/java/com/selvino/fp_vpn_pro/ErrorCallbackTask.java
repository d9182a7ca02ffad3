/*
 * Runnable that passes an IOException and a TriConsumer callback to one of two static failure
 * handlers, picked by an integer mode given at construction.
 */
package com.selvino.fp_vpn_pro;

import java.io.IOException;

/** Hands an API request failure to the failure handler selected by mode. */
public final class ErrorCallbackTask implements Runnable {
    public final TriConsumer callback;
    public final IOException exception;
    public final int mode;

    public ErrorCallbackTask(TriConsumer callback, IOException exception, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public final void run() {
        // Only mode 0 goes to the portal token handler; every other value, not just 1, goes to the
        // feature toggle handler.
        switch (mode) {
            case 0:
                ApiClient$requestClientPortalToken$1.deliverFailure(callback, exception);
                break;
            default:
                ApiClient$toggleFeature$1.deliverFailure(callback, exception);
                break;
        }
    }
}
