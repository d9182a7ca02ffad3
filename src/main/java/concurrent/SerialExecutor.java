package concurrent;

import com.selvino.fp_vpn_pro.ServiceTaskRunner;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the commands given to it one after another on another executor: each runs wrapped in a
 * ServiceTaskRunner of kind 10, which calls scheduleNext when the command ends, and scheduleNext
 * hands the next waiting command on.
 */
public final class SerialExecutor implements Executor {
    private final Executor executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable command) {
        tasks.offer(new ServiceTaskRunner(this, 10, command));
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
