/*
 * Fixed-capacity stack of reusable objects; pop hands back the most recently stored item, clears
 * its slot and returns null when empty.
 */
package com.cmcm.onionlive.ui.thumbnail;

public class ObjectPool<V> {
    private final V[] items;
    private int size;

    @SuppressWarnings("unchecked")
    public ObjectPool(int max) {
        items = (V[]) new Object[max];
    }

    public V pop() {
        V v = null;
        if (size > 0) {
            int last = size - 1;
            v = items[last];
            items[last] = null;
            --size;
        }
        return v;
    }

}
