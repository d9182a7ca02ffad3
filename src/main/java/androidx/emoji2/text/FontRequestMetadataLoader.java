/*
 * Asks a font provider for the fonts of one request and returns only the first one, turning every
 * failure into a RuntimeException. callback is read and written under lock, and cleanUp clears it
 * there.
 */
package androidx.emoji2.text;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import app.config.MathUtils;

/**
 * Loads the emoji font from a font provider (emoji2's FontRequestMetadataLoader): lock guards
 * callback, the one told of the result; retrieveFontInfo fetches the font and cleanUp ends the
 * load.
 */
public final class FontRequestMetadataLoader {
    public final Context context;
    public final Object lock = new Object();
    public MathUtils callback;
    private final FontRequest request;

    public FontRequestMetadataLoader(Context context, FontRequest request, MathUtils callback) {
        // Keeps the application context rather than the caller's, so the loader does not hold on
        // to an activity.
        this.context = context.getApplicationContext();
        this.request = request;
        this.callback = callback;
    }

    public FontsContractCompat.FontInfo retrieveFontInfo() {
        FontsContractCompat.FontFamilyResult result;
        try {
            // The null cancellation signal means this fetch cannot be cancelled once started.
            result = FontsContractCompat.fetchFonts(context, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("provider not found", e);
        }
        // Any status other than STATUS_OK throws, with the code in the message.
        if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        // A null or empty font list also throws, so index 0 below always exists.
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return fonts[0];
    }

    public void cleanUp() {
        synchronized (lock) {
            // Clearing under lock means code holding the same lock sees either the old callback or
            // null, never a change midway.
            callback = null;
        }
    }
}
