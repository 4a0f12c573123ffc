package com.melriro.telematics.logbook.model;

/**
 * The training card: how many trips of the learning period are done (progress) out of the
 * target, and whether the user closed it.
 */
public class LogbookTrainingCard implements LogbookEntry {
    private int progress;
    private int targetTrips;
    private boolean dismissed;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * The trips done so far; the same count as the progress.
     */
    public int getCompletedTrips() {
        return progress;
    }

    public int getTargetTrips() {
        return targetTrips;
    }

    public void setTargetTrips(int targetTrips) {
        this.targetTrips = targetTrips;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    @Override
    public int getViewType() {
        return 4;
    }
}
