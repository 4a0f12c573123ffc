/*
 * Drives a LogbookView by fetching logbook pages through a LogbookProvider and turning the results
 * into view states and errors. loadLogbook clears the view, starts a separate profile fetch when
 * the session profile is missing or has detection off, and fetches the latest trips, ending in
 * DATA or ERROR. loadMoreLogbook wraps a range fetch with showLoadingMore and appends the page it
 * gets. cancelRequests stops the pending requests of both providers.
 */
package com.melriro.telematics.logbook.presenter;

import android.util.Log;

import com.melriro.telematics.base.presenter.BasePresenter;
import com.melriro.telematics.base.view.BaseView;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.users.provider.UserProvider;
import com.melriro.telematics.logbook.adapter.LogbookView;
import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.logbook.model.LogbookData;
import com.melriro.telematics.logbook.provider.LogbookFetcher;
import com.melriro.telematics.logbook.provider.LogbookProvider;
import com.melriro.telematics.profile.UserProfile;

public class LogbookPresenter extends BasePresenter<LogbookView> implements LogbookContract {

    private static final String TAG = LogbookPresenter.class.getSimpleName();

    LogbookFetcher logbookProvider;
    UserProvider userProvider;

    /**
     * The view must already have a context, because both providers are built from it here.
     */
    public LogbookPresenter(LogbookView logbookView) {
        view = logbookView;

        logbookProvider = new LogbookProvider(view.getContext());
        userProvider = new UserProvider(view.getContext());
    }

    @Override
    public void cancelRequests() {
        logbookProvider.cancelRequests();
        userProvider.cancelRequests();
    }

    @Override
    public void loadLogbook(int tripsCount, LogbookFilter logbookFilter, boolean backgroundFetch) {
        // A background fetch skips the loading state but still clears the logbook below.
        if (!backgroundFetch) {
            view.showViewState(BaseView.ViewState.LOADING);
        }

        view.clearLogbook();

        String userId = SessionManager.loadUserId(view.getContext());

        //Fetch user profile if detection data isn't yet loaded
        UserProfile profile = SessionManager.getInstance().loadUserProfile(view.getContext());
        // The profile fetch runs alongside the logbook fetch and is not waited for. On success the
        // profile is stored in the session, where LogbookAdapter reads it before adding a training
        // card.
        if (profile == null || !profile.isDetectionEnabled()) {
            userProvider.fetchUserProfile(userId, true, new ProviderRequest.ProviderCallback<UserProfile>() {
                @Override
                public void onSuccess(UserProfile response) {
                    SessionManager.getInstance().saveUserProfile(view.getContext(), response);
                }

                @Override
                public void onError(int error, String message, String errorMessage) {
                    Log.e(TAG, "Unable to load user data for logbook training update." + (errorMessage != null ? "\n" + errorMessage : ""));
                }
            });
        }

        logbookProvider.fetchLogbookLatest(userId, tripsCount, logbookFilter, new ProviderCallback<LogbookData>(view.getContext()) {
            @Override
            public void onSuccess(LogbookData response) {
                // A null response is reported as error 204 and leaves the cleared logbook in the
                // ERROR state.
                if (response != null) {
                    view.refreshLogbook(response);
                    view.showViewState(BaseView.ViewState.DATA);
                } else {
                    // HTTP No Content
                    view.showError(204);
                    view.clearLogbook();
                    view.showViewState(BaseView.ViewState.ERROR);
                }
            }

            @Override
            public void onError(int error, String message, String errorMessage) {
                // The base handling runs first, and then the view shows the error code and empties
                // the list.
                super.onError(error, message, errorMessage);
                view.showError(error);
                view.clearLogbook();
                view.showViewState(BaseView.ViewState.ERROR);
            }


        });
    }

    @Override
    public void loadMoreLogbook(int offset, int limit, LogbookFilter logbookFilter) {
        // The loading row is removed on both success and error. A null page leaves the list
        // unchanged.
        view.showLoadingMore(true);
        String userId = SessionManager.loadUserId(view.getContext());
        logbookProvider.fetchLogbookRange(userId, offset, limit, logbookFilter, new ProviderCallback<LogbookData>(view.getContext()) {
            @Override
            public void onSuccess(LogbookData response) {
                view.showLoadingMore(false);

                if (response != null) {
                    view.appendLogbook(response);
                }
            }

            @Override
            public void onError(int error, String message, String errorMessage) {
                super.onError(error, message, errorMessage);
                view.showLoadingMore(false);
            }
        });
    }

}
