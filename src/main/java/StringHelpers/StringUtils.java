package StringHelpers;

import java.util.List;

/**
 * The CharSequence functions of app.text.StringUtils that the profile exporter calls.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** text without leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        return app.text.StringUtils.trim(text);
    }

    /** Empty or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        return app.text.StringUtils.isBlank(text);
    }

    /** The parts between the delimiters, case-sensitive and without limit. */
    public static List<String> split(CharSequence text, String[] delimiters) {
        return app.text.StringUtils.split(text, delimiters);
    }
}
