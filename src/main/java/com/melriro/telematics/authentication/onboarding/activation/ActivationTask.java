/*
 * Runs account activation off the UI thread. onPreExecute shows progress on the navigator,
 * doInBackground calls ActivationStep.activate with the stored context and turns a
 * NetworkException into its return value, and onPostExecute passes that value, null on success, to
 * onActivationFinished. With a null navigator, progress and result are silently dropped.
 */
package com.melriro.telematics.authentication.onboarding.activation;

import android.content.Context;

import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.authentication.onboarding.OnboardingNavigator;
import com.melriro.telematics.utils.NetworkException;

/**
 * Activates the users self activation code.
 */
public class ActivationTask extends CoroutineAsync<Void, Void, NetworkException> {

  private ActivationStep listener;
  private OnboardingNavigator callback;
  private Context context;

  public ActivationTask(ActivationStep listener, Context context, OnboardingNavigator callback) {
    this.callback = callback;
    this.listener = listener;
    this.context = context;
  }

  @Override
  public void onPreExecute() {
    super.onPreExecute();
    if (callback != null) {
      callback.showProgress();
    }
  }

  @Override
  public NetworkException doInBackground(Void... voids) {
    try {
      listener.activate(context);
    } catch (NetworkException e) {
      // Returning the exception rather than throwing it lets the UI-thread step report the
      // failure; other exception types are not caught here.
      return e;
    }
    return null;
  }

  @Override
  public void onPostExecute(NetworkException e) {
    if (callback != null) {
      callback.onActivationFinished(e);
    }
  }


}
