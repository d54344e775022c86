/*
 * Holds a source-retained marker annotation that tags int parameters as job priorities.
 */
package com.cmcm.horoscope.commonutils.job;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JobPriority {
    @Retention(RetentionPolicy.SOURCE)
    public @interface JobPriorityAnnotation {
    }
}
