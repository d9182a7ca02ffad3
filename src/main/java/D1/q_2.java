package D1;

/**
 * A callback of three arguments with no result (Kotlin's Function3 with its invoke renamed a).
 */
public interface q_2 {
    void a(Object first, Object second, Object third);
}
