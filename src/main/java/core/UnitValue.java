package core;

import kotlin.Unit;

/**
 * Kotlin's Unit: what a callback returns when it has no result.
 */
public final class UnitValue {
    /** Unit.INSTANCE. */
    public static final Unit INSTANCE = Unit.INSTANCE;

    private UnitValue() {
    }
}
