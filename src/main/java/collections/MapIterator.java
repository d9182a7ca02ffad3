package collections;

import java.util.Iterator;
import java.util.Map;

/**
 * Walks an IterableMap, also reaching entries added while it walks (the map's
 * iteratorWithAdditions).
 */
public final class MapIterator implements Iterator<Map.Entry<Object, Object>> {
    private final Iterator<Map.Entry<Object, Object>> entries;

    public MapIterator(IterableMap map) {
        this.entries = map.iteratorWithAdditions();
    }

    @Override
    public boolean hasNext() {
        return entries.hasNext();
    }

    @Override
    public Map.Entry<Object, Object> next() {
        return entries.next();
    }
}
