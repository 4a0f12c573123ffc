/*
 * Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher: builds jobs and hands them to
 * its driver to schedule.
 */
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job; answers the JobScheduler result (JobScheduler.RESULT_SUCCESS or _FAILURE). */
    public int schedule(Job job) {
        return driver.schedule(job);
    }
}
