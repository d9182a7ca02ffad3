package androidx.activity;

/**
 * A system bar style (activity's SystemBarStyle): a is the scrim color used on a light bar, b the
 * one used on a dark bar.
 */
public final class D {
    public final int a;
    public final int b;

    public D(int lightScrim, int darkScrim) {
        this.a = lightScrim;
        this.b = darkScrim;
    }
}
