/*
 * Builds the About screen. After inflating the layout, it fills in the version line and an
 * optional build tag. It then wires each legal entry to the bundled EULA view, an external URL or
 * a WebViewActivity page. Boolean feature-flag resources decide whether the privacy, patents,
 * disclosure, warranty and terms-and-conditions entries appear. String resources decide whether a
 * link opens a custom URL or the bundled text. Taps on terms, privacy and patents also log an
 * analytics event, and the Up button returns to the declared parent activity.
 */
package com.melriro.telematics;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentManager;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.eula.EulaActivity;
import com.melriro.telematics.eula.WebViewActivity;
import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.tripdetection.AboutTripDetection;
import com.melriro.telematics.utils.SmallAlertDialog;

public class AboutActivity extends ImsFragmentActivity {

	@Override
	protected String getScreenName() {
		return "About";
	}

	@Override
    public void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        setContentView( LayoutRes.activity_about );
        // The title resource takes the app name as its format argument.
        setTitle( getString( StringResourceIds.side_nav_about, getString( StringResourceIds.app_name ) ) );

        // Show app version
        if( getPackageManager() != null ){
            try{
                // Flags 0 asks only for the basic package info, which is enough for versionName
                // and versionCode.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                TextView versionTV = ( TextView ) findViewById( ViewIds.version );
                if( versionTV != null ){
                    // Joins name and code with a dot, so versionName 2.4 with versionCode 118
                    // shows as 2.4.118.
                    String ver = String.format( "%1$s.%2$s", pInfo.versionName, pInfo.versionCode );
                    versionTV.setText( getString( StringResourceIds.about_appVersion_s,  ver ) );
                    // Only with trip-details debug info enabled does tapping the version line open
                    // the trip-detection screen; otherwise the line has no click handler.
                    if (AppConfig.getInstance(getBaseContext()).isTripDetailsDebugInfoShown()) {
                        versionTV.setOnClickListener(v -> {
                            Intent intent = new Intent(getBaseContext(), AboutTripDetection.class);
                            startActivity(intent);
                        });
                    }
                }
            }catch( Exception e ){
                // Any failure while reading the package info, such as a missing package name, is
                // only logged and leaves the version line as the layout set it, while the rest of
                // the screen is still built.
                Log.e( "AboutActivity", "get app version error", e );
            }
        }

        // Show some additional information
        TextView tag = ( TextView ) findViewById( ViewIds.tag );
        // The tag is shown on small screens or when the build tag string is empty, and then lists
        // the getSettingsKeyB value and the git description on two lines; otherwise it keeps the
        // layout's visibility.
        if( tag != null && ( AppConfig.getInstance(this).isSmallScreen() || getString(  StringResourceIds.app_build_tag ).isEmpty() ) ){
            tag.setVisibility( View.VISIBLE );
            tag.setText(
                AppConfig.getInstance(this).getSettingsKeyB() + "\n" +
                getString( StringResourceIds.git_description )
            );
        }

        // Unlike the optional entries further down, these three views are used without a null
        // check, so the layout must contain all of them.
        TextView termsTV = ( TextView ) findViewById( ViewIds.terms );
        TextView privacyTV = ( TextView ) findViewById( ViewIds.privacy );
        TextView licenseTV = (TextView) findViewById( ViewIds.licenses );

        termsTV.setOnClickListener( ( View v ) -> {
                // With custom privacy on activation, terms open the custom EULA URL; otherwise the
                // bundled EULA opens through the same launcher the privacy entry calls with true.
                if ( AppConfig.getInstance(this).isCustomPrivacyOnActivation() ){
                    IntentHelper.openUrlResource(this, StringResourceIds.custom_url_eula);
                }
                else {
                    EulaActivity.launchEulaSimple(AboutActivity.this, false);
                }
                // The event is logged after either branch, so both destinations count as a terms
                // click.
                AnalyticsFactory.create(getApplicationContext()).logTermsClicked();
            }
        );

        // Hiding the privacy entry keeps the listener set below; a gone view simply receives no
        // taps.
        if (!getResources().getBoolean(FeatureFlags.show_privacy_policy)) {
        	privacyTV.setVisibility(View.GONE);
		}

        privacyTV.setOnClickListener( ( View v ) -> {
	            // A non-empty custom privacy URL resource sends the user to that URL, and
	            // otherwise the bundled privacy text opens.
	            if (!getString(StringResourceIds.custom_url_privacy_policy).isEmpty()){
                    IntentHelper.openUrlResource(this, StringResourceIds.custom_url_privacy_policy);
                }
	            else {
	                EulaActivity.launchEulaSimple(AboutActivity.this, true);
                }
                AnalyticsFactory.create(getApplicationContext()).logPrivacyClicked();
            }
        );

        View patentsTV = findViewById(ViewIds.patents);
        // Each of the four optional entries here is made visible and wired only when its feature
        // flag is true and the layout has the view; each opens WebViewActivity with the page URL
        // under "url" and a name under "screen_name".
        if (getResources().getBoolean(FeatureFlags.show_links_to_patents) && patentsTV != null) {
            patentsTV.setVisibility(View.VISIBLE);
            patentsTV.setOnClickListener((@NonNull View v) -> {
                Intent webViewIntent = new Intent(this, WebViewActivity.class);
                Bundle extras = new Bundle();
                extras.putString("url", getResources().getString(StringResourceIds.patents_page_url_string));
                extras.putString("screen_name", "Patents");
                webViewIntent.putExtras(extras);
                startActivity(webViewIntent);
                // Only the patents entry logs a click event; the disclosure, warranty and
                // terms-and-conditions entries below log nothing.
                AnalyticsFactory.create(getApplicationContext()).logPatentsClicked();
            });
        }

        View disclosureTV = findViewById(ViewIds.disclosure);
        if (getResources().getBoolean(FeatureFlags.show_links_to_disclosure) && disclosureTV != null) {
            disclosureTV.setVisibility(View.VISIBLE);
            disclosureTV.setOnClickListener((@NonNull View v) -> {
                Intent webViewIntent = new Intent(this, WebViewActivity.class);
                Bundle extras = new Bundle();
                extras.putString("url", getResources().getString(StringResourceIds.disclosure_page_url_string));
                extras.putString("screen_name", "Disclosure");
                webViewIntent.putExtras(extras);
                startActivity(webViewIntent);
            });
        }

        View warrantyTV = (View) findViewById(ViewIds.vehiclewarranty);
        if (getResources().getBoolean(FeatureFlags.show_links_to_vehicle_warranty) && warrantyTV != null) {
            warrantyTV.setVisibility(View.VISIBLE);
            warrantyTV.setOnClickListener((@NonNull View v) -> {
                Intent webViewIntent = new Intent(this, WebViewActivity.class);
                Bundle extras = new Bundle();
                extras.putString("url", getResources().getString(StringResourceIds.vehicle_warranty_page_url_string));
                extras.putString("screen_name", "Vehicle Warranty");
                webViewIntent.putExtras(extras);
                startActivity(webViewIntent);
            });

        }

        View termsandconditions = (View) findViewById(ViewIds.termsandconditions);
        if (getResources().getBoolean(FeatureFlags.show_links_to_terms_and_conditions) && termsandconditions != null) {
            termsandconditions.setVisibility(View.VISIBLE);
            termsandconditions.setOnClickListener((@NonNull View v) -> {
                Intent webViewIntent = new Intent(this, WebViewActivity.class);
                Bundle extras = new Bundle();
                extras.putString("url", getResources().getString(StringResourceIds.terms_and_conditions_page_url_string));
                extras.putString("screen_name", "Terms and Conditions");
                webViewIntent.putExtras(extras);
                startActivity(webViewIntent);
            });
        }

        licenseTV.setOnClickListener( ( View v ) -> {
                // A non-empty custom EULA URL takes precedence; otherwise the licenses text from
                // resources is shown in a dialog.
                if (!getString(StringResourceIds.custom_url_eula).isEmpty() ){
                    IntentHelper.openUrlResource(this, StringResourceIds.custom_url_eula);
                }
                else {
                    showMessageDialog(getString(StringResourceIds.licenses));
                }
            }
        );
    }

    /**
     * Shows the given text in a SmallAlertDialog with a single Close button, passing the message
     * and the positive label through the fragment arguments and adding it under the
     * "eula_fragment" tag.
     */
    private void showMessageDialog(String eulaText) {
        FragmentManager fm = this.getSupportFragmentManager();
        SmallAlertDialog eulaDialog = new SmallAlertDialog();
        Bundle args = new Bundle();
        args.putString("message", eulaText);
        args.putString("positive", getString(StringResourceIds.close));
        eulaDialog.setArguments(args);
        eulaDialog.show(fm, "eula_fragment");
    }

    @Override
	public boolean onOptionsItemSelected( MenuItem item ){
		switch( item.getItemId() ){
			case android.R.id.home:
				// The parent intent comes from the parent activity declared for this activity in
				// the manifest.
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				if( NavUtils.shouldUpRecreateTask(this, upIntent) ){
					// This activity is NOT part of this app's task, so create a new task
					// when navigating up, with a synthesized back stack.
					TaskStackBuilder.create(this)
					.addNextIntentWithParentStack(upIntent)
					.startActivities();
				}else{
					// This activity is part of this app's task, so simply
					// navigate up to the logical parent activity.
					NavUtils.navigateUpFromSameTask(this);
				}
				return true;
			// Any other menu item is left to the base activity.
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
