package A;

import androidx.core.graphics.ColorUtils;

/**
 * core's ColorUtils under its short name: a is its per-thread scratch array for XYZ values, b
 * composites a foreground colour over a background, d replaces a colour's alpha.
 */
public final class a_2 {
    public static final ThreadLocal a = new ThreadLocal();

    private a_2() {
    }

    public static int b(int foreground, int background) {
        return ColorUtils.compositeColors(foreground, background);
    }

    public static int d(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }
}
