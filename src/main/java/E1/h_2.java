package E1;

/**
 * Kotlin's Ref.BooleanRef: a boolean shared by a method and the callbacks it creates.
 */
public final class h_2 {
    public boolean b;
}
