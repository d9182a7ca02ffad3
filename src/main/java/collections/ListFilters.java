package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Kotlin's MutableList.removeAll(predicate).
 */
public final class ListFilters {
    private ListFilters() {
    }

    /** Removes every element for which predicate returns true; true when any was removed. */
    public static boolean removeIf(List list, Function1 predicate) {
        return CollectionsKt.removeAll(list, element -> (Boolean) predicate.invoke(element));
    }
}
