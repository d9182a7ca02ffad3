package I;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * core's ViewCompat.UnhandledKeyEventManager under its short name, kept on a view's tag: a holds
 * the views that have unhandled-key listeners, b the key codes captured by a view, c the last
 * key event seen; d is the list of views with listeners.
 */
public final class S_2 {
    public static final ArrayList d = new ArrayList();

    public WeakHashMap a;
    public SparseArray b;
    public WeakReference c;
}
