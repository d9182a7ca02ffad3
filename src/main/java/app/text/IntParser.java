package app.text;

import kotlin.text.StringsKt;

/**
 * Kotlin's toIntOrNull.
 */
public final class IntParser {
    private IntParser() {
    }

    /** The decimal int, or null when text is not one. */
    public static Integer toIntOrNull(String text) {
        return StringsKt.toIntOrNull(text);
    }
}
