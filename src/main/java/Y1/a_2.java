package Y1;

import java.nio.charset.StandardCharsets;

/** Okio's Base64 alphabet. */
public final class a_2 {
    public static final byte[] a = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .getBytes(StandardCharsets.US_ASCII);

    private a_2() {
    }
}
