package StringHelpers;

/**
 * Kotlin's String.replace that takes ignoreCase, as app.text.StringReplaceKt hands it on.
 */
public final class StringReplacer {
    private StringReplacer() {
    }

    /** Every occurrence of oldValue replaced by newValue. */
    public static String replace(String text, String oldValue, String newValue, boolean ignoreCase) {
        return app.text.StringReplaceKt.replace(text, oldValue, newValue, ignoreCase);
    }
}
