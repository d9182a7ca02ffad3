package D1;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin's Function0 under its short name: invoke() takes nothing and returns the result.
 */
public interface a_2 extends Function0 {
}
