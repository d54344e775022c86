package com.drarivik.browser.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A list of listeners that may be added or removed while it is being walked: removals during a
 * walk leave a gap that is skipped and closed when the last walk ends.
 */
public class ListenerList<E> implements Iterable<E> {
    private final ArrayList<E> listeners = new ArrayList<E>();
    private int iterationDepth = 0;
    private boolean hasGaps = false;

    public boolean add(E listener) {
        if (listener == null || listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    public boolean remove(E listener) {
        int index = listeners.indexOf(listener);
        if (listener == null || index == -1) {
            return false;
        }
        if (iterationDepth == 0) {
            listeners.remove(index);
        } else {
            listeners.set(index, null);
            hasGaps = true;
        }
        return true;
    }

    public boolean isEmpty() {
        for (E e : listeners) {
            if (e != null) {
                return false;
            }
        }
        return true;
    }

    public void beginIteration() {
        iterationDepth++;
    }

    public void endIteration() {
        iterationDepth--;
        if (iterationDepth == 0 && hasGaps) {
            while (listeners.remove(null)) {
            }
            hasGaps = false;
        }
    }

    public void beginTraversal() {
        beginIteration();
    }

    public void endTraversal() {
        endIteration();
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            private final int size = listeners.size();
            private int index = nextIndex(0);

            private int nextIndex(int from) {
                while (from < size && from < listeners.size() && listeners.get(from) == null) {
                    from++;
                }
                return from;
            }

            @Override
            public boolean hasNext() {
                return index < size && index < listeners.size();
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                E e = listeners.get(index);
                index = nextIndex(index + 1);
                return e;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
