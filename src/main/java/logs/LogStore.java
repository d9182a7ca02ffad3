package logs;

import android.util.Log;

import kotlin.jvm.functions.Function1;

/**
 * The VPN service's log: each line goes to logcat and to the listener the main screen sets to
 * show it in the logs tab (null while no screen shows the log).
 */
public final class LogStore {
    public static volatile Function1 listener;

    private LogStore() {
    }

    public static void append(String line) {
        Log.i("VpnService", line);
        Function1 current = listener;
        if (current != null) {
            current.invoke(line);
        }
    }
}
