package logs;

import android.util.Log;

/**
 * The VPN service's log: each line goes to logcat and to the listener the main screen sets to
 * show it in the logs tab (null while no screen shows the log).
 */
public final class LogStore {
    public static volatile D1.l_2 listener;

    private LogStore() {
    }

    public static void append(String line) {
        Log.i("VpnService", line);
        D1.l_2 current = listener;
        if (current != null) {
            current.b(line);
        }
    }
}
