package com.nordatra.commonapi.container;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Bounded FIFO. push drops the oldest item once capacity is reached, and pull takes the oldest
 * item.
 */
public class RecentList<T> {
    private int capacity;
    public final LinkedList<T> mList = new LinkedList<T>();

    public RecentList(int capacity) {
        this.capacity = capacity;
    }

    public void push(T item) {
        if (mList.size() == capacity) {
            mList.removeFirst();
        }

        mList.addLast(item);
    }

    public T pull() {
        if (mList.size() > 0) {
            T item = mList.getFirst();
            mList.removeFirst();
            return item;
        }

        // An empty list returns null, the same as a stored null item.
        return null;
    }

    public Iterator<T> getIterator() {
        return mList.iterator();
    }

    /**
     * Fills array, or a new array of its type when it is too small, e.g. toArray(new String[0]).
     */
    public T[] toArray(T[] array) {
        return mList.toArray(array);
    }
}
