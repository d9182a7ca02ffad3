package w1;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Kotlin's EmptySet under its short name.
 */
public final class q_2 {
    /** emptySet(). */
    public static final Set b = SetsKt.emptySet();

    private q_2() {
    }
}
