package collections;

import androidx.arch.core.internal.SafeIterableMap;

import java.util.WeakHashMap;

/**
 * arch core's SafeIterableMap, with the iterators walking it registered in iterators.
 */
public final class IterableMap extends SafeIterableMap<Object, Object> {
    public final WeakHashMap<MapIterator, Boolean> iterators = new WeakHashMap<>();
}
