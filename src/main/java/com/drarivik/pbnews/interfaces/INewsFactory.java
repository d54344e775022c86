/*
 * Declares no methods; NewsFactory implements it as a marker.
 */
package com.drarivik.pbnews.interfaces;

public interface INewsFactory {
}
