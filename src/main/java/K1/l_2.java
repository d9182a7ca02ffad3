package K1;

import kotlin.text.StringsKt;

/**
 * Kotlin's String-to-number functions under their short names.
 */
public final class l_2 {
    private l_2() {
    }

    /** toIntOrNull(): the decimal int, or null when text is not one. */
    public static Integer V(String text) {
        return StringsKt.toIntOrNull(text);
    }
}
