package app.trace;

/**
 * Trace sections' holder (core's TraceCompat): level is read before a section is begun or ended,
 * which loads the class first.
 */
public final class TraceHelper {
    public static int level;

    private TraceHelper() {
    }
}
