/*
 * Plain message carried over the event bus: an integer type plus optional string arguments and
 * text, all public and mutable.
 */
package com.drarivik.toolkit.files_list.rxbus.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Event {

    /**
     * Source-only marker on the constructor's type parameter; it enforces no range of values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface EventType {

    }

    public String message;
    public String[] args;
    public int type = -1;

    public Event(@EventType int type, String[] args, String message) {
        this.type = type;
        this.args = args;
        this.message = message;
    }
}
