package font;

import android.graphics.Typeface;

/**
 * Told a loaded font (core's ResourcesCompat.FontCallback.onFontRetrieved).
 */
public interface TypefaceApplier {
    void applyTypeface(Typeface typeface);
}
