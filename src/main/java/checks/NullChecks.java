package checks;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's parameter null check (kotlin.jvm.internal.Intrinsics) under the name the androidx
 * pieces call it by.
 */
public final class NullChecks {
    private NullChecks() {
    }

    /** Throws NullPointerException naming the parameter when a non-null parameter is null. */
    public static void checkNotNullParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }
}
