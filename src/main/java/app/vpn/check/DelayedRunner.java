package app.vpn.check;

import android.os.Handler;

/**
 * A task run on its handler five minutes after it was enabled (VpnCheckTask kind 1 turns it on or
 * off); started tells whether the wait was begun.
 */
public final class DelayedRunner {
    public boolean enabled;
    public boolean started;
    public final Handler handler;
    public final Runnable task;

    public DelayedRunner(Handler handler, Runnable task) {
        this.handler = handler;
        this.task = task;
    }
}
