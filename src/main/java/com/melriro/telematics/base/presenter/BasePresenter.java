package com.melriro.telematics.base.presenter;

/**
 * A presenter that talks to one view until the view goes away.
 */
public abstract class BasePresenter<V> {
    protected V view;

    /**
     * Called when the view is destroyed; the presenter then stops its requests.
     */
    public void detachView() {
        cancelRequests();
    }

    public abstract void cancelRequests();
}
