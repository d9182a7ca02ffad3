package text;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

/**
 * The charset Kotlin's text functions use by default.
 */
public final class CharsetHolder {
    /** Charsets.UTF_8. */
    public static final Charset charset = Charsets.UTF_8;

    private CharsetHolder() {
    }
}
