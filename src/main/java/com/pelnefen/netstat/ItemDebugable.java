package com.pelnefen.netstat;

/**
 * A parsed entry that can describe itself in one line for debug logs.
 */
public interface ItemDebugable {
    String todebug();
}
