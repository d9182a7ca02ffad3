package text;

import kotlin.text.StringsKt;

/**
 * Kotlin's isBlank.
 */
public final class TextChecks {
    private TextChecks() {
    }

    /** Empty or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }
}
