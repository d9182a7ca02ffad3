package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Kotlin's MutableList.removeAll(predicate).
 */
public final class ListFilters {
    private ListFilters() {
    }

    /** Removes every element for which predicate returns true; true when any was removed. */
    public static boolean removeIf(List list, D1.l_2 predicate) {
        return CollectionsKt.removeAll(list, element -> (Boolean) predicate.b(element));
    }
}
