package v1;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * Kotlin's Lazy under its short name: a() for getValue(), the value made on first use.
 */
public final class d_2 {
    public final Lazy lazy;

    public d_2(Function0 initializer) {
        this.lazy = LazyKt.lazy(initializer);
    }

    public Object a() {
        return lazy.getValue();
    }
}
