package app.text;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

/**
 * The charset Kotlin's text functions use by default.
 */
public final class CharsetHolder {
    /** Charsets.UTF_8. */
    public static final Charset DEFAULT = Charsets.UTF_8;

    private CharsetHolder() {
    }
}
