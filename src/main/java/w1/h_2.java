package w1;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Kotlin's listOf under its short names.
 */
public final class h_2 {
    private h_2() {
    }

    /** listOf(element): a read-only list of one element. */
    public static List c(Object element) {
        return CollectionsKt.listOf(element);
    }

    /** listOf(elements...): a read-only list of the given elements. */
    public static List d(Object[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
