// Stand-in for firebase-jobdispatcher's Job (not served): what to run, under which tag, constraints and trigger.
package com.firebase.jobdispatcher;

public final class Job {
    /** Constraint bits, as callers pass them to setConstraints. */
    static final int ON_UNMETERED_NETWORK = 1;
    static final int ON_ANY_NETWORK = 2;
    static final int DEVICE_CHARGING = 4;
    static final int DEVICE_IDLE = 8;
    /** Lifetimes, as callers pass them to setLifetime. */
    static final int UNTIL_NEXT_BOOT = 1;
    static final int FOREVER = 2;

    final Class<? extends JobService> service;
    final String tag;
    final int[] constraints;
    final int lifetime;
    final boolean recurring;
    final Trigger trigger;
    final boolean replaceCurrent;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        constraints = builder.constraints;
        lifetime = builder.lifetime;
        recurring = builder.recurring;
        trigger = builder.trigger;
        replaceCurrent = builder.replaceCurrent;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private int[] constraints = new int[0];
        private int lifetime = UNTIL_NEXT_BOOT;
        private boolean recurring;
        private Trigger trigger = Trigger.executionWindow(0, 0);
        private boolean replaceCurrent;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalStateException("a job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
