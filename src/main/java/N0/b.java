package N0;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;

import com.google.android.material.resources.MaterialAttributes;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.io.TextStreamsKt;

/**
 * Static helpers the app reaches under one short name: H and J resolve a theme attribute
 * (Material's MaterialAttributes), u gives this device's id, G reads a reader to its end
 * (kotlin's readText); a holds the Play app-update component made once for the process.
 */
public final class b {
    public static g_2 a;

    private b() {
    }

    public static TypedValue H(Context context, int attr) {
        return MaterialAttributes.resolve(context, attr);
    }

    public static TypedValue J(Context context, int attr, String errorName) {
        return MaterialAttributes.resolveTypedValueOrThrow(context, attr, errorName);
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

    public static String G(BufferedReader reader) throws IOException {
        return TextStreamsKt.readText(reader);
    }
}
