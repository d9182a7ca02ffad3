package helper;

import android.widget.EditText;

/**
 * The text helpers of util.TextHelper under the names the tweak editor calls them by.
 */
public final class TextHelper {
    private TextHelper() {
    }

    /** The field's text without leading and trailing whitespace. */
    public static String getText(EditText field) {
        return util.TextHelper.textOf(field);
    }

    /** Logs prefix + message as an error under tag. */
    public static void logError(String prefix, String message, String tag) {
        util.TextHelper.logError(prefix, message, tag);
    }
}
