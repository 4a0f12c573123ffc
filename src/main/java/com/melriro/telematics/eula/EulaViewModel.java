package com.melriro.telematics.eula;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.authentication.EulaStatus;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.terms.TermsFetchTask;
import com.melriro.telematics.utils.NetworkException;

/**
 * Loads the user's EULA from the server and sends the user's acceptance, for the EULA screen that
 * the app shows when the server asks for it.
 */
public class EulaViewModel extends ViewModel {

    /**
     * Where the acceptance request stands: loading, then success or error.
     */
    public static class AcceptState {
        private final boolean loading;
        private final boolean success;

        AcceptState(boolean loading, boolean success) {
            this.loading = loading;
            this.success = success;
        }

        public boolean isLoading() {
            return loading;
        }

        public boolean isSuccess() {
            return !loading && success;
        }

        public boolean isError() {
            return !loading && !success;
        }
    }

    private final MutableLiveData<String> eulaHtml = new MutableLiveData<>();

    /**
     * Sends the acceptance (ApiClient.acceptEula); on success it is also kept on this device.
     */
    public LiveData<AcceptState> acceptEula(Context context) {
        final Context appContext = context.getApplicationContext();
        final MutableLiveData<AcceptState> state = new MutableLiveData<>(new AcceptState(true, false));
        new CoroutineAsync<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... params) {
                try {
                    int status = ApiClient.acceptEula(appContext, true);
                    return status >= 200 && status < 300;
                } catch (NetworkException e) {
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean accepted) {
                if (accepted) {
                    new EulaStatus().setAccepted(appContext, true);
                }
                state.setValue(new AcceptState(false, accepted));
            }
        }.execute();
        return state;
    }

    /**
     * The EULA at url as a page to show; it stays empty when the request fails.
     */
    public LiveData<String> loadEulaHtml(Context context, String url) {
        new TermsFetchTask(context) {
            @Override
            public void onPostExecute(String html) {
                if (html != null) {
                    eulaHtml.setValue(html);
                }
            }
        }.execute(url);
        return eulaHtml;
    }
}
