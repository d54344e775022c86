/*
 * Holds one global on/off switch that starts off and any code may set.
 */
package com.cmcm.horoscope.commonutils;

public final class Flags {
    public static boolean enabled = false;
}
