package D1;

/**
 * A function of two arguments (Kotlin's Function2 with its invoke renamed a).
 */
public interface p_2 {
    Object a(Object first, Object second);
}
