package K1;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * Kotlin's CharSequence functions (kotlin.text.StringsKt) under their short names.
 */
public final class e {
    private e() {
    }

    /** trim(): drops leading and trailing whitespace. */
    public static CharSequence A0(CharSequence text) {
        return StringsKt.trim(text);
    }

    /** contains(other, ignoreCase). */
    public static boolean e0(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    /** contains(other), case-sensitive. */
    public static boolean g0(CharSequence text, CharSequence other) {
        return StringsKt.contains(text, other, false);
    }

    /**
     * indexOf(char) with Kotlin's default arguments: bit 2 of mask means startIndex was left out
     * (0); ignoreCase is always left out (false).
     */
    public static int l0(CharSequence text, char c, int startIndex, int mask) {
        return StringsKt.indexOf(text, c, (mask & 2) != 0 ? 0 : startIndex, false);
    }

    /** isBlank(): empty or only whitespace. */
    public static boolean o0(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** split(delimiters), case-sensitive and without limit. */
    public static List w0(CharSequence text, String[] delimiters) {
        return StringsKt.split(text, delimiters, false, 0);
    }
}
