package text;

import kotlin.text.StringsKt;

/**
 * Kotlin's String.startsWith that takes ignoreCase.
 */
public final class StringReplacer {
    private StringReplacer() {
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
