/*
 * Declares an empty interface with no methods.
 */
package com.drarivik.browser.news;

public interface StayTimeChecker {
}
