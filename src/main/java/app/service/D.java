/*
 * Abstract Android Service subclass holding one static int field, set to zero.
 */
package app.service;

import android.app.Service;

public abstract class D extends Service {
    public static final int b;

    static {
        b = 0;
    }
}
