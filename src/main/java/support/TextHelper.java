package support;

/**
 * The error log helper of util.TextHelper under the name the network tools call it by.
 */
public final class TextHelper {
    private TextHelper() {
    }

    /** Logs prefix + message as an error under tag. */
    public static void logMessage(String prefix, String message, String tag) {
        util.TextHelper.logError(prefix, message, tag);
    }
}
