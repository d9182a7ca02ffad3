package L1;

import okhttp3.Headers;

/** OkHttp's Headers under the app's name, built from checked, alternating names and values. */
public final class p_2 {
    public final Headers headers;

    public p_2(String[] namesAndValues) {
        headers = Headers.of(namesAndValues);
    }
}
