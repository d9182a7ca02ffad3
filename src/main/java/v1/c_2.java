package v1;

import kotlin.Unit;

/**
 * Kotlin's Unit under its short name: what a callback returns when it has no result.
 */
public final class c_2 {
    /** Unit.INSTANCE. */
    public static final Unit c = Unit.INSTANCE;

    private c_2() {
    }
}
