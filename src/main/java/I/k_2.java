package I;

import android.view.KeyEvent;

/**
 * core's KeyEventDispatcher.Component under its short name: b is superDispatchKeyEvent.
 */
public interface k_2 {
    boolean b(KeyEvent event);
}
