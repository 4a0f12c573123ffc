package com.melriro.telematics.logbook.adapter;

import android.content.Context;

import com.melriro.telematics.base.view.BaseView;
import com.melriro.telematics.logbook.model.LogbookData;

/**
 * Presenter-facing view for the logbook screen.
 */
public interface LogbookView extends BaseView
{

    Context getContext();

    void showViewState(BaseView.ViewState state);

    /**
     * Shows or hides the indicator for loading more content.
     */
    void showLoadingMore(boolean visible);

    /**
     * Clear the existing content.
     */
    void clearLogbook();

    /**
     * Append the new content to the existing content.
     */
    void appendLogbook(LogbookData logData);

    /**
     * Add the new content, starting a new data set if there is none yet.
     */
    void refreshLogbook(LogbookData logData);

    /**
     * The status code picks which error text is shown.
     */
    void showError(int statusCode);

}
