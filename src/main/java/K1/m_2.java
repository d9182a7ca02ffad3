package K1;

import kotlin.text.StringsKt;

/**
 * Kotlin's String functions for the JVM (startsWith, replace) under their short names.
 */
public final class m_2 {
    private m_2() {
    }

    /** replace(oldValue, newValue, ignoreCase): every occurrence. */
    public static String Z(String text, String oldValue, String newValue, boolean ignoreCase) {
        return StringsKt.replace(text, oldValue, newValue, ignoreCase);
    }

    /** replace(oldValue, newValue), case-sensitive. */
    public static String a0(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }

    /** startsWith(prefix, ignoreCase). */
    public static boolean c0(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
