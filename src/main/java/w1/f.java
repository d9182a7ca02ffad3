package w1;

import java.util.List;

import kotlin.collections.ArraysKt;

/**
 * Kotlin's array functions (kotlin.collections.ArraysKt) under their short names.
 */
public final class f {
    private f() {
    }

    /** copyOfRange(fromIndex, toIndex): toIndex is exclusive. */
    public static byte[] B0(byte[] array, int fromIndex, int toIndex) {
        return ArraysKt.copyOfRange(array, fromIndex, toIndex);
    }

    /** toList(): a read-only list of the elements. */
    public static List F0(Object[] array) {
        return ArraysKt.toList(array);
    }
}
