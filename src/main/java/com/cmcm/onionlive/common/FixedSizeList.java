/*
 * Keeps a LinkedList capped at maxSize by evicting from the head after appends. add, addLast and
 * addAll append first, then remove the oldest elements until the size is back within the cap.
 * Inserting at an index or at the front throws UnsupportedOperationException.
 */
package com.cmcm.onionlive.common;

import java.util.Collection;
import java.util.LinkedList;

/**
 * 定长队列,当队列长度超过指定长度时会从队头移除元素
 */
public class FixedSizeList<E> extends LinkedList<E> {
    protected int maxSize;

    public FixedSizeList(int size) {
        this.maxSize = size;
    }

    @Override
    public boolean add(E e) {
        super.add(e);

        // Example: with maxSize 3 holding [a,b,c], add(d) gives [a,b,c,d]; the size is 4 > 3, so
        // remove() drops a and leaves [b,c,d].
        if (super.size() > this.maxSize) {
            super.remove();
        }
        return true;
    }

    @Override
    public void add(int index, E element) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("method is not allowed in here!");
    }

    @Override
    public void addFirst(E e) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("method is not allowed in here!");
    }

    @Override
    public void addLast(E e) {
        super.addLast(e);

        if (super.size() > this.maxSize) {
            super.remove();
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean changed = super.addAll(c);
        // A bulk append can overshoot by many elements. Example: maxSize 2 with five elements
        // added to an empty list removes the first three.
        while (super.size() > this.maxSize) {
            super.remove();
        }
        return changed;
    }


}
