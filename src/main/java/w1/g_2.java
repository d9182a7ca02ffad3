package w1;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Kotlin's Iterable functions (kotlin.collections.CollectionsKt) under their short names.
 */
public final class g_2 {
    private g_2() {
    }

    /**
     * joinToString(separator) with Kotlin's default arguments: bits 2, 4 and 32 of mask mean
     * prefix, postfix and transform were left out ("", "" and none); there is no limit.
     */
    public static String o(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix,
            Function1 transform, int mask) {
        return CollectionsKt.joinToString(items, separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, -1, "...", (mask & 32) != 0 ? null : transform);
    }

    /** toList(): a read-only copy. */
    public static List r(Iterable items) {
        return CollectionsKt.toList(items);
    }
}
