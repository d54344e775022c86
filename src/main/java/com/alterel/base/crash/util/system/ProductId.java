package com.alterel.base.crash.util.system;

/**
 * The products that can share one device; the crash log names the one that crashed.
 */
public enum ProductId {
    OU
}
