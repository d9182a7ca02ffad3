package com.selvino.fp_vpn_pro;

/**
 * Turns a size in dp into whole pixels at the screen density it was made with.
 */
public final class ScaleFunction {
    public final float density;

    public ScaleFunction(float density) {
        this.density = density;
    }

    public Object apply(Object dp) {
        return (int) (((Number) dp).intValue() * density);
    }
}
