package androidx.emoji2.text;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import app.config.MathUtils;

/**
 * Loads the emoji font from a font provider (emoji2's FontRequestMetadataLoader): a is the
 * context, d the lock that guards h, the callback told of the result; c fetches the font and b
 * ends the load.
 */
public final class q_2 {
    public final Context a;
    public final Object d = new Object();
    public MathUtils h;
    private final FontRequest request;

    public q_2(Context context, FontRequest request, MathUtils callback) {
        this.a = context.getApplicationContext();
        this.request = request;
        this.h = callback;
    }

    public FontsContractCompat.FontInfo c() {
        FontsContractCompat.FontFamilyResult result;
        try {
            result = FontsContractCompat.fetchFonts(a, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("provider not found", e);
        }
        if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return fonts[0];
    }

    public void b() {
        synchronized (d) {
            h = null;
        }
    }
}
