/*
 * Collects a username, reset code and new password, then posts them with action "change" to the
 * forgot-password endpoint through ResetCodeTask. Username and code can be prefilled from a link's
 * query parameters, and the username can also come from an intent extra. resetPassword takes a
 * View, the shape of a click handler. It checks the two password fields, hides the inputs behind a
 * loading view while the task runs and restores them in finishCallback. On success it opens the
 * logon screen with CLEAR_TOP.
 */
package com.melriro.telematics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.network.ResetCodeTask;
import com.melriro.telematics.utils.ErrorMessages;

public class ResetPasswordActivity extends ToolbarAppCompatActivity {

    private void setFieldText(final int resId, final String string) {
        ((EditText) findViewById(resId)).setText(string);
    }

    private String getFieldText(final int resId) {
        return ((EditText) findViewById(resId)).getText().toString();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        final Intent intent = getIntent();
        final Uri uri = intent.getData();

        if (uri != null) {
            setFieldText(R.id.reset_password_username, uri.getQueryParameter("username"));
            setFieldText(R.id.reset_password_code, uri.getQueryParameter("code"));
        }

        // Applied after the link values, so this extra overrides a username from the link.
        final String prefillUsername = intent.getStringExtra("username");
        if (prefillUsername != null) {
            setFieldText(R.id.reset_password_username, prefillUsername);
        }

        final EditText editTextConfirm = (EditText) findViewById(R.id.reset_password_confirm);
        final Button buttonSubmit = (Button)findViewById(R.id.reset_password_submit);
        // Done on the confirm field submits by clicking the button, so both paths run the same
        // handler.
        editTextConfirm.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                buttonSubmit.performClick();
                return true;
            }
            return false;
        });
    }

    @Override
    protected String getScreenName() {
        return "ResetPassword";
    }

    public void resetPassword(final View view) {
        final String newPassword = getFieldText(R.id.reset_password_new);
        final String confirm = getFieldText(R.id.reset_password_confirm);
        // Empty or mismatched passwords, such as "abc" and "abd", only show a toast and send
        // nothing.
        if (newPassword.equals("") || !newPassword.equals(confirm)) {
            Toast.makeText(this, getString(R.string.reset_password_mismatch), Toast.LENGTH_LONG).show();
        } else {
            final Pair[] params = new Pair[]{
                    new Pair<>("username", getFieldText(R.id.reset_password_username)),
                    new Pair<>("code", getFieldText(R.id.reset_password_code)),
                    new Pair<>("newPassword", newPassword),
                    new Pair<>("action", "change")
            };

            final View viewUsername = findViewById(R.id.reset_password_username);
            final View viewCode = findViewById(R.id.reset_password_code);
            final View viewNew = findViewById(R.id.reset_password_new);
            final View viewConfirm = findViewById(R.id.reset_password_confirm);
            final View viewLoading = findViewById(R.id.reset_password_loading);
            final View rootView = findViewById(R.id.reset_password);

            // The inputs stay hidden until finishCallback shows them again.
            viewUsername.setVisibility(View.GONE);
            viewCode.setVisibility(View.GONE);
            viewNew.setVisibility(View.GONE);
            viewConfirm.setVisibility(View.GONE);
            viewLoading.setVisibility(View.VISIBLE);

            ResetCodeTask task = new ResetCodeTask();
            task.params = params;
            task.url = ApiClient.getBaseUrl(this) + "api/forgotPassword";
            task.successMessage = getString(R.string.reset_password_success);
            task.failureMessage = getString(R.string.reset_password_failure);
            task.successCallback = () -> {
                Intent newIntent = new Intent(ResetPasswordActivity.this, LogonActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.putExtra("extra_fragment_to_show", 0);
                startActivity(newIntent);
            };
            // message is a field of MessageRunnable, read when the task runs this callback.
            task.dialogCallback = new ResetCodeTask.MessageRunnable() {
                @Override public void run() {
                    ErrorMessages.showMessage(rootView, message, true);
                }
            };
            task.finishCallback = () -> {
                viewUsername.setVisibility(View.VISIBLE);
                viewCode.setVisibility(View.VISIBLE);
                viewNew.setVisibility(View.VISIBLE);
                viewConfirm.setVisibility(View.VISIBLE);
                viewLoading.setVisibility(View.GONE);
            };
            // Clears any earlier no-connection notice before the new attempt.
            ErrorMessages.hideNoConnection(rootView);
            task.execute(new Context[]{this});
        }
    }
}
