/*
 * Size-bounded map kept in access order, so get marks an entry as recently used, and an insert
 * past maxSize evicts the least recently used entry. Evicted and replaced values go to
 * entryRemoved. A maxSize of zero or less turns eviction off, and there is no locking inside.
 */
package com.cmcm.onionlive.utils;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> {
    private final LinkedHashMap<K, V> map;
    int maxSize;

    public LruCache(int maxSize) {
        this.maxSize = maxSize;
        this.map = new LinkedHashMap<K, V>(maxSize <= 0 ? 256 : maxSize, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Removes the eldest entry itself so entryRemoved sees its value, then returns
                // false so the map does not remove it again; with maxSize 2, putting a, b and c
                // evicts a.
                if (LruCache.this.maxSize <= 0)
                    return false;
                if (size() > LruCache.this.maxSize) {
                    V v = remove(eldest.getKey());
                    entryRemoved(v);
                    return false;
                }
                return false;
            }
        };
    }

    public final V get(K key) {
        return map.get(key);
    }


    public V put(K key, V value) {

        V previous = map.put(key, value);

        if (previous != null && previous != value)
            entryRemoved(previous);
        return previous;
    }

    /**
     * called every time an entry is removed from the cache
     */
    protected void entryRemoved(V value) {

    }


    // LinkedHashMap.eldest(), where the platform provides it
    private static Method eldestMethod;

    static {
        try {
            eldestMethod = LinkedHashMap.class.getMethod("eldest");
        } catch (Throwable t) {
            eldestMethod = null;
        }
    }
}
