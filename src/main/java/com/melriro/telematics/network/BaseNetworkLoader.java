package com.melriro.telematics.network;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.NetworkException.ErrorType;

/**
 * A loader whose load runs server requests in the background. The error of the last load stays
 * readable through getErrorType; an expired session logs in again and retries the load.
 */
public abstract class BaseNetworkLoader<T> extends AsyncTaskLoader<T> {
    private ErrorType errorType = ErrorType.NA;
    /**
     * A loader logs in again at most once, so a session the server keeps refusing does not loop.
     */
    private boolean reauthorized;

    public BaseNetworkLoader(Context context) {
        super(context);
    }

    public abstract T load();

    @Override
    public T loadInBackground() {
        errorType = ErrorType.NA;
        return load();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setError(ErrorType errorType) {
        this.errorType = errorType;
    }

    /**
     * Keeps the error type; the first expired session (401) logs in again with the stored ticket
     * and then loads once more.
     */
    protected void handleError(NetworkException e) {
        setError(e.getErrorType());
        if (e.getErrorType() == ErrorType.SERVICE_TICKET_EXPIRED && !reauthorized) {
            reauthorized = true;
            ApiClient.reauthorizeAndRetry(this);
        }
    }
}
