package com.cmcm.support.util;

import java.util.HashSet;

/**
 * The items seen so far, each once.
 */
public class ItemSet<E> extends HashSet<E> {
}
