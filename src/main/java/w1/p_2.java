package w1;

import java.util.Map;

import kotlin.collections.MapsKt;

/**
 * Kotlin's EmptyMap under its short name.
 */
public final class p_2 {
    /** emptyMap(). */
    public static final Map b = MapsKt.emptyMap();

    private p_2() {
    }
}
