/*
 * Holds the standard Base64 alphabet as US-ASCII bytes; each byte's index is the 6-bit value it
 * encodes.
 */
package app.io;

import java.nio.charset.StandardCharsets;

/** Okio's Base64 alphabet (private in Okio). */
public final class Base64Alphabet {
    public static final byte[] STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .getBytes(StandardCharsets.US_ASCII);

    private Base64Alphabet() {
    }
}
