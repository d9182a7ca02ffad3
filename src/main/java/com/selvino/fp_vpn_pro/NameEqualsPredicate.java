/*
 * Tests whether a map's "name" entry equals the "name" entry of a reference map captured at
 * construction, and works as a Kotlin one-argument function that returns a Boolean.
 */
package com.selvino.fp_vpn_pro;

import java.util.Map;
import java.util.Objects;

import kotlin.jvm.functions.Function1;

public final class NameEqualsPredicate implements Function1 {

    public final int mode;
    public final Map reference;

    public NameEqualsPredicate(Map profile, int mode) {
        this.mode = mode;
        this.reference = profile;
    }

    @Override
    public final Object invoke(Object item) {
        switch (mode) {
            case 0: {
                Map map = (Map) item;
                Object name = map.get("name");
                Object refName = reference.get("name");
                // A name that is not a String counts as null, so it matches only when the
                // reference map has no name or a null name.
                return Objects.equals(name instanceof String ? (String) name : null, refName);
            }
            default: {
                Map map = (Map) item;
                Object name = map.get("name");
                Object refName = reference.get("name");
                return Objects.equals(name instanceof String ? (String) name : null, refName);
            }
        }
    }
}
