package i;

import android.view.MenuItem;

/**
 * Receives a menu's item selections (d) and mode changes (e), as appcompat's MenuBuilder.Callback.
 */
public interface k_2 {
    boolean d(m_2 menu, MenuItem item);

    void e(m_2 menu);
}
