/*
 * Stand-in for com.firebase.jobdispatcher.JobParameters: the tag and extras of a job that
 * JobScheduler started.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class JobParameters {
    final android.app.job.JobParameters platformParameters;
    private final String tag;
    private final Bundle extras;

    JobParameters(android.app.job.JobParameters platformParameters) {
        this.platformParameters = platformParameters;
        this.extras = new Bundle(platformParameters.getExtras());
        this.tag = extras.getString(GooglePlayDriver.TAG_EXTRA);
        this.extras.remove(GooglePlayDriver.TAG_EXTRA);
    }

    public String getTag() {
        return tag;
    }

    /** The extras the job was built with. */
    public Bundle getExtras() {
        return extras;
    }
}
