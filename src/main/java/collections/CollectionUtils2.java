package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Kotlin's listOf under the names the connection callback calls it by.
 */
public final class CollectionUtils2 {
    private CollectionUtils2() {
    }

    /** A read-only list of one element. */
    public static <T> List<T> singleItemList(T element) {
        return CollectionsKt.listOf(element);
    }

    /** A read-only list of the given elements. */
    public static <T> List<T> listOf(T[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
