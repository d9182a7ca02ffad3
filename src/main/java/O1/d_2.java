package O1;

import java.util.logging.Logger;

import okhttp3.internal.concurrent.TaskRunner;

/** OkHttp's TaskRunner: h its companion, j the logger its tasks log to. */
public final class d_2 {
    public static final TaskRunner.Companion h = TaskRunner.Companion;
    public static final Logger j = TaskRunner.Companion.getLogger();

    private d_2() {
    }
}
