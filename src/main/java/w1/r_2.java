package w1;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Kotlin's map builders (kotlin.collections.MapsKt) under their short names.
 */
public final class r_2 {
    private r_2() {
    }

    /** mapOf(pairs...): the pairs in their order, a later key replacing an earlier one. */
    public static Map d(v1.a_2... pairs) {
        Pair[] kotlinPairs = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            kotlinPairs[i] = new Pair(pairs[i].a, pairs[i].b);
        }
        return MapsKt.mapOf(kotlinPairs);
    }

    /** toMutableMap(): a modifiable copy that keeps the entry order. */
    public static LinkedHashMap g(Map map) {
        return new LinkedHashMap(map);
    }
}
