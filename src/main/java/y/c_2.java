package y;

import kotlin.internal.ProgressionUtilKt;

/**
 * kotlin's progression helper under its short name: b gives the last element that a progression
 * from start to end with the given step reaches.
 */
public final class c_2 {
    private c_2() {
    }

    public static int b(int start, int end, int step) {
        return ProgressionUtilKt.getProgressionLastElement(start, end, step);
    }
}
