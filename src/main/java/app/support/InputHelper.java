package app.support;

import android.widget.EditText;

/**
 * Helpers for input fields and error logs, handing on to util.TextHelper.
 */
public final class InputHelper {
    private InputHelper() {
    }

    public static final class TextHelper {
        private TextHelper() {
        }

        /** The field's text without leading and trailing whitespace. */
        public static String g(EditText field) {
            return util.TextHelper.textOf(field);
        }
    }

    public static final class ErrorLogger {
        private ErrorLogger() {
        }

        /** Logs prefix + message as an error under tag. */
        public static void log(String prefix, String message, String tag) {
            util.TextHelper.logError(prefix, message, tag);
        }
    }
}
