/*
 * Stand-in for com.firebase.jobdispatcher.JobService: an Android JobService whose start and stop
 * are passed on to the subclass with the job's JobParameters.
 */
package com.firebase.jobdispatcher;

public abstract class JobService extends android.app.job.JobService {

    /** As Android's onStartJob: true while work goes on and jobFinished is still to be called. */
    public abstract boolean onStartJob(JobParameters job);

    /** As Android's onStopJob: true to have the job run again. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }

    /** Tells JobScheduler the job is done, and whether it should run again after a backoff. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(job.platformParameters, needsReschedule);
    }
}
