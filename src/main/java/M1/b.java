package M1;

import okhttp3.internal.Util;

/** OkHttp's internal Util helpers under the app's names. */
public final class b {
    private b() {
    }

    public static void c(long arrayLength, long offset, long count) {
        Util.checkOffsetAndCount(arrayLength, offset, count);
    }

    public static String h(String format, Object... args) {
        return Util.format(format, args);
    }

    public static boolean p(String name) {
        return Util.isSensitiveHeader(name);
    }
}
