/*
 * One callback that takes call parameters and a function name and returns a string reply.
 */
package com.drarivik.browser.core.glue;

public abstract interface IKJs2JavaHandler
{

	public abstract String handleJs2Java(Object params, String functionName);
}
