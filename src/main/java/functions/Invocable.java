package functions;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin's Function0: invoke() takes nothing and returns the result.
 */
public interface Invocable extends Function0 {
}
