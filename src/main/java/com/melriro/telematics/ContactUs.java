/*
 * Contact screen that wires three optional taps. A learn-more line opens LearnMoreActivity when a
 * learn-more web address is configured. The company logo opens an external page unless that link
 * is set as hidden. The email line starts a feedback email through FeedbackEmailSender.
 */
package com.melriro.telematics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.FeedbackEmailSender;
import com.melriro.telematics.settings.IntentHelper;

public class ContactUs extends ImsFragmentActivity {
	ImageView logo;
	private TextView emailView;
	@Override
	protected String getScreenName(){
		return "ContactUs";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_contact_us);

		TextView learnMore =(TextView)findViewById(ViewIds.editText5);
		// An empty or whitespace-only address leaves the line without a click handler.
		if(learnMore!=null && AppConfig.getInstance(this).getLearnMoreWebAddress().trim().length()>0){

			learnMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactUs.this, LearnMoreActivity.class);
					startActivity(intent);
				}
			});
		}

		setTitle(getString(StringResourceIds.contactus_title));

		logo = (ImageView)findViewById( ViewIds.company_logo_contactus );
		// The logo is used without a null check here, so the layout must provide it whenever the
		// link is not hidden.
		if( !AppConfig.getInstance(this).isWarucLinkHidden() ){
			logo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentHelper.openUrl(ContactUs.this.getBaseContext(), "https://roadcharge.example");
				}
			});
		}

		emailView = (TextView)findViewById(ViewIds.contact_us_email);
		if (emailView != null) {
			emailView.setOnClickListener(v -> new FeedbackEmailSender(ContactUs.this).sendEmail());
		}
	}
}
