package app.util;

/**
 * Error log lines and messages made of a prefix and a detail, handing on to util.TextHelper.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    /** Logs prefix + message as an error under tag. */
    public static void logError(String prefix, String message, String tag) {
        util.TextHelper.logError(prefix, message, tag);
    }

    public static String concat(String first, String second) {
        return util.TextHelper.concat(first, second);
    }
}
