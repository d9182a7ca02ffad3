package Y1;

import java.util.logging.Logger;

/** Okio's logger (okio.Okio). */
public final class n_2 {
    public static final Logger a = Logger.getLogger("okio.Okio");

    private n_2() {
    }
}
