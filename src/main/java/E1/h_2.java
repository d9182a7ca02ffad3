package E1;

import java.io.Serializable;

/**
 * Kotlin's Ref.BooleanRef: a boolean shared by a method and the callbacks it creates.
 */
public final class h_2 implements Serializable {
    public boolean b;
}
