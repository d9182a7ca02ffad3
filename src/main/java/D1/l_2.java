package D1;

/**
 * A function of one argument (Kotlin's Function1 with its invoke renamed b).
 */
public interface l_2 {
    Object b(Object arg);
}
