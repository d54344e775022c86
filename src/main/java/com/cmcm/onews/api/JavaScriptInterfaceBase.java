package com.cmcm.onews.api;

/**
 * The common type of the objects that the news pages hand to their web views' JavaScript.
 */
public abstract class JavaScriptInterfaceBase {
}
