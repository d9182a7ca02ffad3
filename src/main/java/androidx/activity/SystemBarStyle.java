package androidx.activity;

/**
 * A system bar style (activity's SystemBarStyle, which activity 1.7 does not have yet): the scrim
 * color used on a light bar and the one used on a dark bar.
 */
public final class SystemBarStyle {
    public final int lightScrim;
    public final int darkScrim;

    public SystemBarStyle(int lightScrim, int darkScrim) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
    }
}
