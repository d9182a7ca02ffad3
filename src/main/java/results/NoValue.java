package results;

import kotlin.Unit;

/**
 * Kotlin's Unit: what a callback returns when it has no result.
 */
public final class NoValue {
    /** Unit.INSTANCE. */
    public static final Unit INSTANCE = Unit.INSTANCE;

    private NoValue() {
    }
}
