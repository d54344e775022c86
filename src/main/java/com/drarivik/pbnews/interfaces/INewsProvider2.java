/*
 * Extends INewsProvider without adding any methods of its own.
 */
package com.drarivik.pbnews.interfaces;

public interface INewsProvider2 extends INewsProvider {

}
