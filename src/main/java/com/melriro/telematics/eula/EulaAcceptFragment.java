/*
 * Accepts the EULA through EulaViewModel and closes the host activity with a result. onCreateView
 * builds the base views, then loads the EULA HTML for the saved user's URL into the WebView.
 * Tapping agree observes the accept request: it shows progress while loading, finishes with
 * RESULT_OK on success and re-enables the buttons on error. Any other tap finishes with
 * RESULT_CANCELED.
 */
package com.melriro.telematics.eula;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.ApiClient;

public class EulaAcceptFragment extends BaseEulaFragment {
    private EulaViewModel viewModel;

    private void finishWithResult(int resultCode){
        // If getActivity() gives no activity, no result is set and nothing finishes.
        final Activity activityEula = getActivity();
        if(activityEula != null){
            activityEula.setResult(resultCode);
            activityEula.finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == ViewIds.welcome_btn_agree){
            viewModel.acceptEula(getContext())
                    .observe(this, (result ->{
                        notifyListener(!result.isLoading());
                        if(result.isSuccess()){
                            finishWithResult(Activity.RESULT_OK);
                        }
                        if(result.isError()){
                            // super.onClick disabled both buttons, and they come back only on
                            // error so the user can retry.
                            agreeButton.setEnabled(true);
                            cancelButton.setEnabled(true);
                        }
                    }));
        } else {
            finishWithResult(Activity.RESULT_CANCELED);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The view model is obtained after super.onCreateView, so webView already exists when the
        // HTML arrives.
        viewModel = ViewModelProviders.of(this).get(EulaViewModel.class);
        if(getContext() != null){
            viewModel.loadEulaHtml(getContext(), ApiClient.getEulaUrl(getContext(), SessionManager.loadUserId(getContext())))
                    .observe(this, (htmlBody -> {
                        loadHtml(htmlBody);
                        // Passing true reaches the listener's onError once the HTML has been
                        // handed to the WebView.
                        notifyListener(true);
                    }));


        }
        return rootView;
    }
}
