package H1;

import kotlin.ranges.IntRange;

/**
 * kotlin's IntRange under its short name (built with its progression step, which is always 1
 * here); it prints as first..last.
 */
public final class c_2 {
    public final IntRange a;

    public c_2(int first, int last, int step) {
        this.a = new IntRange(first, last);
    }

    @Override
    public String toString() {
        return a.toString();
    }
}
