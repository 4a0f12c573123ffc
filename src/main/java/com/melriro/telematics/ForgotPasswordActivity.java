/*
 * Asks the server for a password reset code and then moves to ResetPasswordActivity.
 * requestResetCode hides the username field and shows a loading view. It sends the username with
 * action "sendCode" to the forgotPassword API path through a ResetCodeTask. The task's callbacks
 * open the next step with the username on success, restore the field when finished and show
 * messages on the form. haveCode opens the same next step without a username. The Done key on the
 * keyboard acts as the submit button.
 */
package com.melriro.telematics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.network.ResetCodeTask;
import com.melriro.telematics.utils.ErrorMessages;

public class ForgotPasswordActivity extends ToolbarAppCompatActivity {
	private String getFieldText(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	public void haveCode(View view) {
		Intent intent = new Intent(this, ResetPasswordActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_forgot_password);

		final EditText usernameField = (EditText) findViewById(ViewIds.forgot_password_username);
		final Button submission = (Button) findViewById(ViewIds.forgot_password_submit);

		// Done on the keyboard clicks submit and returning true consumes the action; any other
		// action returns false and is left to default handling.
		usernameField.setOnEditorActionListener((v1, actionId, event1) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				submission.performClick();
				return true;
			}
			return false;
		});

	}

	public void requestResetCode(View v) {
		final String username = getFieldText(ViewIds.forgot_password_username);

		// The username is sent exactly as typed, with no trimming or empty check.
		Pair[] params = new Pair[]{
				new Pair<>("username", username),
				new Pair<>("action", "sendCode")
		};

		final View usernameView = findViewById(ViewIds.forgot_password_username);
		final View loadingView = findViewById(ViewIds.forgot_password_loading);
		final View formView = findViewById(ViewIds.forgot_password);

		// The field stays hidden until the task runs finishCallback, which shows it again.
		usernameView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);

		ResetCodeTask resetReq = new ResetCodeTask();

		resetReq.params = params;
		resetReq.url = ApiClient.getBaseUrl(this) + "api/forgotPassword";
		resetReq.successMessage = getString(StringResourceIds.forgot_password_reset_request_success);
		resetReq.failureMessage = getString(StringResourceIds.forgot_password_reset_request_failure);
		// The username is passed on as an extra so the reset screen knows which account the code
		// belongs to.
		resetReq.successCallback = new Runnable() {
			@Override
			public void run() {
				Intent nextStep = new Intent(ForgotPasswordActivity.this, ResetPasswordActivity.class);
				nextStep.putExtra("username", username);
				startActivity(nextStep);
			}
		};
		resetReq.finishCallback = new Runnable() {
			@Override
			public void run() {
				usernameView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
			}
		};
		// message is not declared here; it comes from MessageRunnable, and it is shown on the form
		// view.
		resetReq.dialogCallback = new ResetCodeTask.MessageRunnable() {
			@Override
			public void run() {
				ErrorMessages.showMessage(formView, message, true);
			}
		};

		// Clears any earlier no-connection notice before the new request starts.
		ErrorMessages.hideNoConnection(formView);
		// The activity is handed to the task as its Context argument.
		resetReq.execute(new Context[]{this});
	}

	@Override
	protected String getScreenName() {
		return "ForgotPassword";
	}
}
