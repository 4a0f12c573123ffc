/*
 * Dialog that fetches terms text over HTTP before showing itself. show2 records the host fragment
 * and starts FetchTermsTask. Its background step downloads a JSON document and extracts its "body"
 * HTML as plain text, and its completion step puts that text into the dialog and shows it. Fetch
 * or parse failures are logged and leave the message null.
 */
package com.melriro.telematics;

import android.text.Html;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.utils.SmallAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsDialogFragment extends SmallAlertDialog {

    private Fragment hostFragment;

    /**
     * The host, when not null, supplies both the close-button label and the fragment manager used
     * to show the dialog.
     */
    public void show2(String url, Fragment host) {
        hostFragment = host;
        new FetchTermsTask().execute(url);
    }

    public class FetchTermsTask extends CoroutineAsync<String, Void, String> {
        @Override
        public String doInBackground(String... urls) {
            // Exactly one URL is accepted; none or several yield null, the same as a failed fetch.
            if (urls == null || urls.length != 1)
                return null;

            String url = urls[0];

            try {
                URL urlObj = new URL(url);
                URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(urlObj.openConnection());

                // Without a context, the request goes out undecorated.
                if(getContext() != null){
                    ApiClient.getRequestDecorator().decorate(urlConnection, getContext());
                }

                try (InputStream in = urlConnection.getInputStream()) {
                String jsonStr = IOUtils.toString(in);
                JSONObject json = new JSONObject(jsonStr);
                String termsHtml = json.getString("body");

                // json.getString throws JSONException when "body" is absent.
                // Html.fromHtml(...).toString() drops the tags and keeps only the text.
                return Html.fromHtml(termsHtml).toString();
                }
            } catch (IOException e) {
                // A malformed URL is also an IOException and ends up here.
                Log.e("SmallAlertDialog", String.format("couldn't fetch Terms & Conditions from [%s]", url), e);
            } catch (JSONException e) {
                Log.e("SmallAlertDialog", "couldn't parse JSON response", e);
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            // Falls back to this dialog's own fragment manager when no host was given.
            FragmentManager fragmentManager = getFragmentManager();
            try {
                message = result;
                if (hostFragment != null) {
                    positiveText = hostFragment.getString(R.string.close);
                    fragmentManager = hostFragment.getFragmentManager();
                }

                dismiss();
                setShowProgress(0);
                show(fragmentManager, "SmallAlertDialog");
            } catch (Exception e) {
                Log.e("SmallAlertDialog", "couldn't load Terms & Conditions", e);
            }
        }
    }
}
