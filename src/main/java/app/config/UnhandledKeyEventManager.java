package app.config;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * core's ViewCompat.UnhandledKeyEventManager (package-private there), kept on a view's tag:
 * viewsContainingListeners holds the views that have unhandled-key listeners, capturedKeys the key
 * codes captured by a view, lastKeyEvent the last key event seen.
 */
public final class UnhandledKeyEventManager {
    public WeakHashMap viewsContainingListeners;
    public SparseArray capturedKeys;
    public WeakReference lastKeyEvent;
}
