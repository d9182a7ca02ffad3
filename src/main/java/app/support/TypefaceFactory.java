package app.support;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat;

import app.compat.FontResult;

/**
 * Builds typefaces from fetched fonts; impl hands the work to core's TypefaceCompat, which picks
 * the implementation for the running API level.
 */
public final class TypefaceFactory {
    public static final TypefaceFactory impl = new TypefaceFactory();

    private TypefaceFactory() {
    }

    public Typeface createFromFonts(Context context, FontResult[] fonts, int style) {
        FontsContractCompat.FontInfo[] infos = new FontsContractCompat.FontInfo[fonts.length];
        for (int k = 0; k < fonts.length; k++) {
            infos[k] = fonts[k].info;
        }
        return TypefaceCompat.createFromFontInfo(context, null, infos, style);
    }
}
