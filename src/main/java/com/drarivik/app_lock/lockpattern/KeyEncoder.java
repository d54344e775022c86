package com.drarivik.app_lock.lockpattern;

import ks.cm.antivirus.hash.HashUtil;

/**
 * Turns a lock state's preference key into one that doesn't name what it holds, so the lock
 * flags can't be found and flipped by name.
 */
public class KeyEncoder {

    public static String encode(String key) {
        return "k_" + HashUtil.digestString(key);
    }
}
