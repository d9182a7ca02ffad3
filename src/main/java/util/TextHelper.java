package util;

import android.util.Log;
import android.widget.EditText;

import kotlin.text.StringsKt;

/**
 * Small text helpers shared by the app: the trimmed text of an input field, error log lines
 * made of a prefix and a message, and plain concatenations.
 */
public final class TextHelper {
    private TextHelper() {
    }

    /** The field's text without leading and trailing whitespace. */
    public static String textOf(EditText field) {
        return StringsKt.trim(field.getText().toString()).toString();
    }

    /** Logs prefix + message as an error under tag. */
    public static void logError(String prefix, String message, String tag) {
        Log.e(tag, prefix + message);
    }

    /** prefix + code + suffix, e.g. "Erreur serveur (" 500 ")". */
    public static String formatStatus(int code, String prefix, String suffix) {
        return prefix + code + suffix;
    }

    public static String buildMessage(String first, String second, String third) {
        return first + second + third;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** The icon or page path appended to its base URL as it is. */
    public static String joinUrl(String baseUrl, String path) {
        return baseUrl + path;
    }
}
