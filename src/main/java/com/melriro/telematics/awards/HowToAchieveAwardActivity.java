/*
 * Shows a screen whose text comes from the intent's "message" extra; with no extras the view keeps
 * its layout text, and a bundle without that key gives the view null text.
 */
package com.melriro.telematics.awards;

import android.os.Bundle;
import android.widget.TextView;

import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;

public class HowToAchieveAwardActivity extends ImsFragmentActivity {

	private TextView messageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setContentView(LayoutRes.activity_how_to_achieve_award);

        messageView = (TextView)findViewById(ViewIds.how_to_achieve_award_tv);

		final Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			messageView.setText(bundle.getString("message"));
		}
	}

	@Override
	protected String getScreenName() {
		return "HowtoAchieveAward";
	}
}
