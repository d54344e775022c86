/*
 * Declares an empty interface, IBatteryCode, that has no methods or constants.
 */
package com.drarivik.duba.ibattery.data;

public interface IBatteryCode {
}
