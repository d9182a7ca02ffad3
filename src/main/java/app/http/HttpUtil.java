package app.http;

import okhttp3.internal.Util;

/** OkHttp's thread name prefix ("OkHttp"). */
public final class HttpUtil {
    public static final String threadNamePrefix = Util.okHttpName;

    private HttpUtil() {
    }
}
