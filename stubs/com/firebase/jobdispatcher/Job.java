/*
 * Stand-in for com.firebase.jobdispatcher.Job and its Builder, with the members this app calls.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

/** What to run (a JobService), under which tag, with what extras and constraints. */
public final class Job {
    /** Lifetime value: the job is kept across reboots (any other value: until the next boot). */
    static final int LIFETIME_FOREVER = 2;
    /** Constraint flags: run only on an unmetered network, or on any network. */
    static final int ON_UNMETERED_NETWORK = 1;
    static final int ON_ANY_NETWORK = 2;

    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final int lifetime;
    final boolean replaceCurrent;
    final RetryStrategy retryStrategy;
    final Bundle extras;
    final int constraints;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        lifetime = builder.lifetime;
        replaceCurrent = builder.replaceCurrent;
        retryStrategy = builder.retryStrategy;
        extras = builder.extras;
        constraints = builder.constraints;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int lifetime = 1;
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private Bundle extras = new Bundle();
        private int constraints;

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

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        /** 1 keeps the job until the next boot, 2 keeps it across reboots. */
        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        /** Extras must hold only strings, ints, longs and doubles, as they are persisted. */
        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /** 1 runs the job only on an unmetered network, 2 on any network. */
        public Builder setConstraints(int... constraints) {
            this.constraints = 0;
            for (int constraint : constraints) {
                this.constraints |= constraint;
            }
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalStateException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
