package collections;

import java.util.Map;

import kotlin.collections.MapsKt;

/**
 * Kotlin's toMutableMap.
 */
public final class MapCopies {
    private MapCopies() {
    }

    /** A modifiable copy that keeps the entry order. */
    public static Map toMutableMap(Map map) {
        return MapsKt.toMutableMap(map);
    }
}
