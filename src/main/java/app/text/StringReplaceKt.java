package app.text;

import kotlin.text.StringsKt;

/**
 * Kotlin's String functions for the JVM (startsWith, replace) that take ignoreCase.
 */
public final class StringReplaceKt {
    private StringReplaceKt() {
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

    /** Every occurrence of oldValue replaced by newValue. */
    public static String replace(String text, String oldValue, String newValue, boolean ignoreCase) {
        return StringsKt.replace(text, oldValue, newValue, ignoreCase);
    }
}
