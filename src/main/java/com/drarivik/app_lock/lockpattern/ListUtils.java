/*
 * Gives a new empty, mutable ArrayList with its element type inferred at the call.
 */
package com.drarivik.app_lock.lockpattern;

import java.util.ArrayList;

public class ListUtils {

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }
}
