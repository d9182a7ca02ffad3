package K1;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

/**
 * Kotlin's Charsets under its short name.
 */
public final class a_2 {
    /** Charsets.UTF_8. */
    public static final Charset a = Charsets.UTF_8;

    private a_2() {
    }
}
