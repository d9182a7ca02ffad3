package w1;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Kotlin's EmptyList under its short name.
 */
public final class o_2 {
    /** emptyList(). */
    public static final List b = CollectionsKt.emptyList();

    private o_2() {
    }
}
