package v1;

/**
 * Kotlin's Pair under its short name: a key and its value, as given to w1.r_2.d.
 */
public final class a_2 {
    public final Object a;
    public final Object b;

    public a_2(Object first, Object second) {
        this.a = first;
        this.b = second;
    }
}
