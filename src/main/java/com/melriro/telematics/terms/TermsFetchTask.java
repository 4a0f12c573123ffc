/*
 * Fetches terms content in the background from one URL, expecting JSON whose "body" field holds
 * the text, and turns it into an HTML page. Before the connection is read, Firebase Performance
 * instruments it and ApiClient's request decorator decorates it. Content that already contains
 * "<style>" is returned as is; other content is wrapped with the asset stylesheet. Any failure
 * returns null and leaves the reason in errorMessage, which onPostExecute passes to onError.
 */
package com.melriro.telematics.terms;

import android.content.Context;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.network.ApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TermsFetchTask extends CoroutineAsync<String, String, String> {
    private Context appContext;
    /**
     * Why the last fetch gave no content; passed to onError.
     */
    private String errorMessage;

    public TermsFetchTask(Context appContext) {
        // Keeps the application context, so the task holds no reference to the caller's activity.
        this.appContext = appContext.getApplicationContext();
    }

    protected String wrapInHtml(final String termsBody) {
        String content = null;
        // The stylesheet is used as a format string. When a config_customTypeface string resource
        // exists, its value fills the stylesheet's placeholder; getIdentifier returns 0 when the
        // resource does not exist.
        try (InputStream stylesheet = appContext.getResources().getAssets().open("mobile-app-faq.css")) {
            content = IOUtils.toString(stylesheet);

            int stringResourceId = appContext.getResources().getIdentifier("config_customTypeface", "string", appContext.getPackageName());
            if (stringResourceId != 0) {
                String fontFamilyName = appContext.getString(stringResourceId);
                content = String.format(content, fontFamilyName);
            }
        } catch (IOException ioError) {
            Log.e("ResourceBundleTask", "couldn't open stylesheet", ioError);
        }

        // If the stylesheet could not be read, the body is returned without the HTML wrapper.
        if (content != null) {
            return String.format("<html>\n<head>\n<style type=\"text/css\">\n%s</style></head>\n<body>%s</body></html>", content, termsBody);
        }

        return termsBody;
    }

    @Override
    public String doInBackground(String... strings) {
        // Exactly one argument is required. Zero or two URLs fail with a fixed message.
        if (strings == null || strings.length != 1) {
            errorMessage = "one terms URL expected";
            return null;
        }

        String url = strings[0];
        try {

            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());
            ApiClient.getRequestDecorator().decorate(connection, appContext);
            String jsonString;
            try (InputStream responseStream = connection.getInputStream()) {
                jsonString = IOUtils.toString(responseStream);
            }
            JSONObject object = new JSONObject(jsonString);

            final String content = extractBody(object);
            // A body that already has its own "<style>" tag is taken as a complete page and is not
            // wrapped.
            if (content.contains("<style>")) {
                return content;
            }
            return wrapInHtml(content);
        } catch (IOException e1) {
            Log.e("ResourceBundleTask", String.format("couldn't fetch Terms & Conditions from [%s]", url), e1);
            errorMessage = e1.toString();
        } catch (JSONException e2) {
            Log.e("ResourceBundleTask", "couldn't parse JSON response", e2);
            errorMessage = e2.toString();
        } catch (Exception e) {
            Log.e("ResourceBundleTask", "error", e);
            errorMessage = e.toString();
        }
        return null;
    }

    protected String extractBody(JSONObject jsonObject) throws JSONException {
        // Subclasses can override this to read a different field. getString throws JSONException
        // when "body" is missing.
        return jsonObject.getString("body");
    }

    /**
     * A failed fetch goes to onError; subclasses that override this take over both outcomes.
     */
    @Override
    public void onPostExecute(String result) {
        if (result == null) {
            onError(errorMessage);
        }
    }

    /**
     * The fetch gave no content; message says why.
     */
    public void onError(String message) {
        Log.w("ResourceBundleTask", "no terms content: " + message);
    }
}
