package E1;

/**
 * Kotlin's DefaultConstructorMarker: the extra, always-null parameter that marks the synthetic
 * constructor of a companion object.
 */
public final class d_2 {
    private d_2() {
    }
}
