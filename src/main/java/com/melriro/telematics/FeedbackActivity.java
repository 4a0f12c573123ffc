/*
 * Shows the support screen: opening hours read from a string array resource of timestamps, a
 * time-zone label, the formatted support phone number and a button that starts a feedback email.
 * onCreate sets the shared date format and the hours array before the list is given its adapter.
 * HoursAdapter reads those outer fields in getView instead of its own items. The phone sentence is
 * rebuilt on each onResume.
 */
package com.melriro.telematics;

import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.FeedbackEmailSender;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FeedbackActivity extends ImsFragmentActivity {
	/**
	 * Flat list of timestamps in open, close order: entries 2n and 2n+1 form list row n.
	 */
	private String[] hours;
	/**
	 * Parser for the hours entries, created in onCreate and shared with HoursAdapter, so it must
	 * exist before the list draws any row.
	 */
	private SimpleDateFormat dateFormat;

	/**
	 * The backing array only fixes the row count; each row's text is taken from hours by position.
	 */
	class HoursAdapter extends ArrayAdapter<String> {
		public HoursAdapter(String[] objects) {
			super(FeedbackActivity.this, LayoutRes.view_listitem_left_and_right, objects);
		}

		/**
		 * Both dates are passed as format arguments to the days string resource, so that
		 * resource's specifiers decide how the days are shown.
		 */
		String formatDays(Date open, Date close){
			return getString(StringResourceIds.support_hoursOfOperation_days, open, close);
		}

		String formatTimes(Date open, Date close){
			// Short time style of the device locale, so the same time may read 9:00 AM or 09:00
			// depending on the locale.
			DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT);

			// Joins the open and close times with an en dash, e.g. "9:00 AM – 5:00 PM".
			return String.format("%1$s \u2013 %2$s", formatter.format(open), formatter.format(close));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(LayoutRes.view_listitem_left_and_right, parent, false);
			}

			TextView days = (TextView) convertView.findViewById(android.R.id.text1);
			TextView times = (TextView) convertView.findViewById(android.R.id.text2);

			try {
				// each row is one open/close pair of entries
				Date open = dateFormat.parse(hours[position * 2]);
				// Row 1 reads entries 2 and 3, so hours needs at least twice as many entries as
				// there are rows.
				Date close = dateFormat.parse(hours[position * 2 + 1]);

				days.setText(formatDays(open, close));
				times.setText(formatTimes(open, close));
			} catch (ParseException e) {
				Log.e(FeedbackActivity.class.getSimpleName(), "couldn't parse hours of operation", e);

				// Clears both texts so a recycled row never keeps an earlier row's hours.
				days.setText(null);
				times.setText(null);
			}

			return convertView;
		}
	}

	private void showSupportPhone() {
		// On Lollipop and later the number is formatted with the region code "CA"; older versions
		// use the one-argument formatNumber.
		String supportPhoneNumber = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
				PhoneNumberUtils.formatNumber(getString(StringResourceIds.support_phone_number), "CA") :
				PhoneNumberUtils.formatNumber(getString(StringResourceIds.support_phone_number));
		// Spaces become non-breaking spaces so the number never wraps across lines inside the
		// sentence.
		supportPhoneNumber = supportPhoneNumber.replaceAll(" ", Html.fromHtml("&nbsp;").toString());

		TextView tvCallUs = (TextView) findViewById(ViewIds.feedback_tv_call_us);
		tvCallUs.setText(getString(StringResourceIds.for_assistance, supportPhoneNumber));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TimeZone timeZone;

		// No time zone is set on this parser, so the hours entries are read in the device's
		// default zone.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

		// If looking up the zone from the resource throws, the device default zone is used for the
		// label instead.
		try {
			timeZone = TimeZone.getTimeZone(getString(StringResourceIds.hours_of_operation_timezone));
		} catch(RuntimeException e){
			Log.e("FeedbackActivity", "couldn't parse hours of operation timezone", e);
			timeZone = TimeZone.getDefault();
		}

		setContentView(LayoutRes.activity_feedback);

		ListView list = (ListView) findViewById(ViewIds.feedback_list_hours_of_operation);
		hours = getResources().getStringArray(ArrayResourceIds.hours_of_operation);

		// Half the entry count, rounded down: 7 entries give 3 rows and the odd last entry is
		// never shown. Only the array's length matters; its elements stay null.
		String[] days = new String[(int)Math.floor(hours.length / 2.0)];

		list.setAdapter(new HoursAdapter(days));

		findViewById(ViewIds.feedback_btn_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new FeedbackEmailSender(FeedbackActivity.this).sendEmail();
			}
		});

		// Pattern "z" prints the zone's short name in the configured zone. Formatting the first
		// opening date picks the standard or daylight name in effect on that date.
		SimpleDateFormat standardTimeZone = new SimpleDateFormat("z", Locale.getDefault());
		standardTimeZone.setTimeZone(timeZone);

		try {
			// Expects hours to hold at least one entry.
			Date date = dateFormat.parse(hours[0]);
			TextView timeZoneDisplay = (TextView) findViewById(ViewIds.feedback_tv_hoursTimeZone);
			timeZoneDisplay.setText(getString(StringResourceIds.support_hoursOfOperation_timeZone, standardTimeZone.format(date)));
		} catch (ParseException e) {
			Log.e("FeedbackActivity", "couldn't parse hours time zone", e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume rather than once in onCreate.
		showSupportPhone();
	}

	@Override
	protected String getScreenName() {
		return "Feedback";
	}
}
