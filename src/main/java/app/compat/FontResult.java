package app.compat;

import android.net.Uri;

import androidx.core.provider.FontsContractCompat;

/**
 * A font that a font provider returned (core's FontsContractCompat.FontInfo): its result code and
 * the URI to open it by.
 */
public final class FontResult {
    public final FontsContractCompat.FontInfo info;
    public final int resultCode;
    public final Uri uri;

    public FontResult(FontsContractCompat.FontInfo info) {
        this.info = info;
        this.resultCode = info.getResultCode();
        this.uri = info.getUri();
    }
}
