/*
 * Stand-in for com.firebase.jobdispatcher.RetryStrategy.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

/** How a job that asks to be rescheduled backs off before it runs again. */
public final class RetryStrategy {
    /** Exponential backoff, starting at 30 seconds. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(JobInfo.BACKOFF_POLICY_EXPONENTIAL, 30_000L);

    final int backoffPolicy;
    final long initialBackoffMillis;

    private RetryStrategy(int backoffPolicy, long initialBackoffMillis) {
        this.backoffPolicy = backoffPolicy;
        this.initialBackoffMillis = initialBackoffMillis;
    }
}
