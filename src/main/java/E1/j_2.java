package E1;

import java.io.Serializable;

/**
 * Kotlin's Ref.ObjectRef: a value shared by a method and the callbacks it creates, which may
 * replace it.
 */
public final class j_2 implements Serializable {
    public Object g;

    /** The flag only tells this constructor apart from others; it sets nothing. */
    public j_2(boolean unused) {
    }
}
