/*
 * Stand-in for com.firebase.jobdispatcher.GooglePlayDriver. Jobs are handed on to Android's
 * JobScheduler, which starts the job's service (declared with BIND_JOB_SERVICE) when its
 * constraints are met.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

public final class GooglePlayDriver {
    /** Extra under which the job's tag travels with the scheduled job. */
    static final String TAG_EXTRA = "com.firebase.jobdispatcher.tag";
    private static final long RECURRING_PERIOD_MILLIS = 15 * 60 * 1000L;

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The job id is the tag's hash, so a job with the same tag replaces the pending one; without
     * replaceCurrent a pending job with that tag is kept and this one dropped.
     */
    int schedule(Job job) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = job.tag.hashCode();
        if (!job.replaceCurrent) {
            for (JobInfo pending : scheduler.getAllPendingJobs()) {
                if (pending.getId() == jobId) {
                    return JobScheduler.RESULT_SUCCESS;
                }
            }
        }
        PersistableBundle extras = new PersistableBundle();
        for (String key : job.extras.keySet()) {
            Object value = job.extras.get(key);
            if (value instanceof String) {
                extras.putString(key, (String) value);
            } else if (value instanceof Integer) {
                extras.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                extras.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                extras.putDouble(key, (Double) value);
            } else {
                throw new IllegalArgumentException("Extra " + key + " cannot be persisted");
            }
        }
        extras.putString(TAG_EXTRA, job.tag);
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, job.service))
                .setExtras(extras)
                .setBackoffCriteria(job.retryStrategy.initialBackoffMillis, job.retryStrategy.backoffPolicy)
                .setPersisted(job.lifetime == Job.LIFETIME_FOREVER);
        if ((job.constraints & Job.ON_UNMETERED_NETWORK) != 0) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        } else if ((job.constraints & Job.ON_ANY_NETWORK) != 0) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        if (job.recurring) {
            builder.setPeriodic(RECURRING_PERIOD_MILLIS);
        }
        return scheduler.schedule(builder.build());
    }
}
