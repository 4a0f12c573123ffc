/*
 * Shows the signed-in user's full name and display label, and offers a button that opens the
 * password change screen. A profile passed in the launching intent is shown at once. Without one,
 * a UserProfileLoader is started through the LoaderManager and its result arrives in
 * onLoadFinished, with the window's indeterminate progress shown from onCreateLoader until then.
 * Each resume hides the reset password text and sets the contact text.
 */
package com.melriro.telematics.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;

public class AccountActivity extends ImsFragmentActivity implements LoaderManager.LoaderCallbacks<UserProfile> {

    private TextView profileNameView;
    private TextView profileUsernameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_account);

        profileNameView = (TextView) findViewById(ViewIds.account_tv_name_value);
        profileUsernameView = (TextView) findViewById(ViewIds.account_tv_username_value);

        Intent i = getIntent();
        Bundle args = null;
        if (i != null) {
            args = i.getExtras();
        }

        UserProfile profile = null;
        if (args != null) {
            profile = (UserProfile) args.getSerializable(UserProfile.EXTRA_PROFILE);
            showProfile(profile);
        }

        // The loader runs only when no profile came in the extras, including when the extra is
        // present but holds null.
        if (profile == null) {
            LoaderManager lm = getSupportLoaderManager();

            // Start the profile loader, or restart it if it already exists
            if (lm.getLoader(AccountActivity.LoaderIdentifier.USER_PROFILE_LOADER) == null) {
                lm.initLoader(AccountActivity.LoaderIdentifier.USER_PROFILE_LOADER, null, this);
            } else {
                lm.restartLoader(AccountActivity.LoaderIdentifier.USER_PROFILE_LOADER, null, this);
            }
        }

        // Change password button
        Button buttonFbChangePass = (Button) findViewById(ViewIds.account_bt_change_password);

        buttonFbChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent getIntent = new Intent(AccountActivity.this, ChangePasswordActivity.class);
                startActivity(getIntent);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hide the reset password option
        TextView contactInsurance = (TextView) findViewById(ViewIds.account_tv_contact_insurance);

        TextView resetPassword = (TextView) findViewById(ViewIds.account_tv_reset_password);
        resetPassword.setVisibility(View.GONE);

        contactInsurance.setText(getString(StringResourceIds.contact_insurance_try_and_buy));
    }

    /**
     * Builds the name from whichever parts exist: first "A" and last "B" give "A B", first "A"
     * alone gives "A " and neither gives an empty string. A null label leaves the username view
     * unchanged.
     */
    private void showProfile(UserProfile profile) {
        if (profile != null) {
            StringBuilder sb = new StringBuilder();

            if (profile.getFirstName() != null) {
                sb.append(profile.getFirstName()).append(" ");
            }

            if (profile.getLastName() != null) {
                sb.append(profile.getLastName());
            }

            profileNameView.setText(sb.toString());

            if (profile.getDisplayLabel() != null) {
                profileUsernameView.setText(profile.getDisplayLabel());
            }
        }
    }

    // Loader logic
    @Override
    public Loader<UserProfile> onCreateLoader(int id, Bundle args) {

        // Shown here and hidden again in onLoadFinished.
        setProgressBarIndeterminateVisibility(true);

        Loader<UserProfile> loader = new UserProfileLoader(this);
        // forceLoad starts loading at once; the result is delivered to onLoadFinished.
        loader.forceLoad();

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<UserProfile> loader, UserProfile profile) {

        // A null result leaves the views as they were, but the progress indicator is still hidden.
        if (profile != null) {
            showProfile(profile);
        }

        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onLoaderReset(Loader<UserProfile> loader) {
        // nothing to do right now
    }

    // Loader Identifiers container
    private static class LoaderIdentifier {
        /**
         * Identifies the profile loader within this activity's LoaderManager.
         */
        public static final int USER_PROFILE_LOADER = 1;
    }
}
