package collections;

import kotlin.collections.CollectionsKt;

/**
 * Kotlin's collectionSizeOrDefault: the capacity to give a list built from an Iterable.
 */
public final class IterableSizes {
    private IterableSizes() {
    }

    /** The size of a Collection, else 10. */
    public static int capacityOf(Iterable items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }
}
