package N0;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.MediaType;

/**
 * Static helpers the app reaches under one short name: i checks an offset and count against a size
 * (OkHttp's Util), u gives this device's id, r parses a media type (OkHttp's MediaType.get,
 * IllegalArgumentException when malformed).
 */
public final class b {
    private b() {
    }

    public static void i(long size, long offset, long byteCount) {
        okhttp3.internal.Util.checkOffsetAndCount(size, offset, byteCount);
    }

    /**
     * The device id (HWID): the SHA-256, in hex, of the device's hardware description and its
     * Android id, made on the device and not reversible.
     */
    public static String u(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String spec = Build.BOARD + "|" + Build.BRAND + "|" + Build.DEVICE + "|" + Build.HARDWARE + "|"
                + Build.MANUFACTURER + "|" + Build.MODEL + "|" + androidId;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(spec.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte value : hash) {
                hex.append(String.format("%02x", value & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static L1.t_2 r(String mediaType) {
        return new L1.t_2(MediaType.get(mediaType));
    }
}
