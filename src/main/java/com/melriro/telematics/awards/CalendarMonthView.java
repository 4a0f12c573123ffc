/*
 * Displays one month of award medals as a fixed 42-cell grid. initView reads zone and locale
 * strings, falling back to device defaults when empty, inflates the layout and binds the seven
 * weekday labels and both arrows. Callers set the month through setCurrentDate or the arrows and
 * then call populateGrid, which builds the cells, attaches a DayAdapter that shows each in-month
 * day's medal or a grey blank, and refreshes the header, arrows and labels. Arrow clicks only move
 * the shared calendar and notify EventHandler.onMonthChanged; the grid is redrawn only when the
 * handler calls populateGrid again.
 */
package com.melriro.telematics.awards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.utils.DateTimeUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarMonthView extends LinearLayout {
    private TimeZone timeZone;
	private Locale locale;
	private boolean startOnMonday;
	/**
	 * The displayed month, shared by navigation, populateGrid and DayAdapter, which compares each
	 * cell's month and year against it.
	 */
	private Calendar calendar;
	/**
	 * Copy of the first non-null map passed to populateGrid; later calls never replace it, and
	 * DayAdapter reads the map passed to its constructor instead.
	 */
	private HashMap<Date, Integer> eventMap;
	private TextView dateDisplay;
	private GridView grid;
	private SimpleDateFormat monthFormat;
	/**
	 * Nothing assigns this before initView checks it, so header and arrow text use the default
	 * full-month-name and four-digit-year pattern.
	 */
	private String dateFormatPattern;
	private TextView prevButton;
	private TextView nextButton;
    private TextView[] dayViews;
	private EventHandler eventHandler = null;

	public CalendarMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	/**
	 * getShortWeekdays is used only to count seven real entries; each label i takes the first
	 * letter of the "EEE" name of day i + offset on the cloned calendar, so label 0 is Sunday or
	 * Monday.
	 */
	private void updateWeekdayLabels() {
		Calendar tempCalendar = (Calendar) calendar.clone();
		if (startOnMonday) {
			tempCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		}

		String[] weekdays = new DateFormatSymbols(locale).getShortWeekdays();
		int offset = startOnMonday ? Calendar.MONDAY : Calendar.SUNDAY;
		int i = 0;
		for (String weekday : weekdays) {
			// Index 0 of getShortWeekdays is an empty string, so it is skipped and i counts only
			// real names.
			if (i < dayViews.length && !weekday.isEmpty()) {
				tempCalendar.set(Calendar.DAY_OF_WEEK, i + offset);

				long timeMillis = tempCalendar.getTimeInMillis();
				Date day = new Date(timeMillis);

				String abbr = new SimpleDateFormat("EEE", locale).format(day);
				dayViews[i].setText(String.valueOf(abbr.charAt(0)));
				i++;
			}
		}
	}

	private void initView(Context context) {
		// An empty resource string means the device default is used; TimeZone.getTimeZone falls
		// back to GMT for an unknown ID, and new Locale treats the whole string as a language
		// code.
		final String ZONE_ID = context.getString(StringResourceIds.time_zone_display_name);
		final String LOCALE = context.getString(StringResourceIds.locale_display_name);

		timeZone = (ZONE_ID == null || ZONE_ID.isEmpty()) ? TimeZone.getDefault() :
								TimeZone.getTimeZone(ZONE_ID);
		locale = (LOCALE == null || LOCALE.isEmpty()) ? Locale.getDefault() :
								new Locale(LOCALE);

		Calendar tempCalendar = new GregorianCalendar(timeZone);

		startOnMonday = context.getResources().getBoolean(FeatureFlags.start_calendar_from_monday);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutRes.view_medals_month, this);

		if (dateFormatPattern == null)
			dateFormatPattern = "MMMM yyyy";

		monthFormat = new SimpleDateFormat(dateFormatPattern, locale);

		prevButton = (TextView) findViewById(ViewIds.calendar_prev_button);
		nextButton = (TextView) findViewById(ViewIds.calendar_next_button);
		dateDisplay = (TextView) findViewById(ViewIds.calendar_date_display);
		grid = (GridView) findViewById(ViewIds.calendar_grid);
		// Index order matches the grid columns: index 0 is the first column, Sunday or Monday
		// depending on startOnMonday.
		dayViews = new TextView[7];
		dayViews[0] = (TextView) findViewById(ViewIds.day_1);
		dayViews[1] = (TextView) findViewById(ViewIds.day_2);
		dayViews[2] = (TextView) findViewById(ViewIds.day_3);
		dayViews[3] = (TextView) findViewById(ViewIds.day_4);
		dayViews[4] = (TextView) findViewById(ViewIds.day_5);
		dayViews[5] = (TextView) findViewById(ViewIds.day_6);
		dayViews[6] = (TextView) findViewById(ViewIds.day_7);

		setNavigationListeners();

		if (startOnMonday) {
			tempCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		}
		calendar = tempCalendar;
	}

	private void setNavigationListeners() {
		nextButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showNextMonth();
			}
		});

		prevButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showPreviousMonth();
			}
		});
	}

	/**
	 * The visibility check also guards direct calls, so the bounds set by the last populateGrid
	 * limit programmatic navigation as well; the handler receives the view's own calendar
	 * instance, already moved.
	 */
	public void showNextMonth() {
		if (nextButton.getVisibility() == View.VISIBLE) {
			calendar.add(Calendar.MONTH, 1);
			if (eventHandler != null) {
				eventHandler.onMonthChanged(calendar);
			}
		}
	}

	public void showPreviousMonth() {
		if (prevButton.getVisibility() == View.VISIBLE) {
			calendar.add(Calendar.MONTH, -1);
			if (eventHandler != null) {
				eventHandler.onMonthChanged(calendar);
			}
		}
	}

	/**
	 * A visible arrow is labelled with the month it leads to, formatted with monthFormat.
	 */
	protected void updateNavButton(TextView button, Calendar otherMonth, Boolean enabled) {
		if (enabled) {
			button.setVisibility(View.VISIBLE);
			button.setText(monthFormat.format(otherMonth.getTime()));
		} else {
			button.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * populateGrid passes the displayed month plus one as just365DaysAgo; the arrow shows only
	 * when that target is not after the current instant and falls before or on the same day as the
	 * date from AwardDateUtils.adjustDate(resolveDate(creationDate, now)).
	 */
	protected void updateNextButton(Date creationDate, Calendar just365DaysAgo) {
		Calendar today = new GregorianCalendar(timeZone);

		Date tempDate = AwardDateUtils.resolveDate(creationDate, today.getTime());
		Date oneYearOnward = AwardDateUtils.adjustDate(tempDate);
		Boolean between = just365DaysAgo.getTime().before(oneYearOnward)
                || DateTimeUtils.isSameDay(just365DaysAgo.getTime(), oneYearOnward);
		// True when the target lies after the current instant, which hides the arrow.
		Boolean priorToToday = just365DaysAgo.getTime().after(today.getTime());

		updateNavButton(nextButton, just365DaysAgo, (between && !priorToToday));
	}

	protected void updatePrevButton(Date creationDate, Calendar just365DaysAgo) {
		// With a null creationDate this stays at the current time, so the limit becomes the first
		// of the current month.
		Calendar creation = new GregorianCalendar(timeZone);

		if (creationDate != null)
			creation.setTime(creationDate);

		creation.set(Calendar.DAY_OF_MONTH, 1);

		// The "back" button is visible if the date one month back is on or
		// after the first day of the creation month.
		Boolean visible =
                (just365DaysAgo.get(Calendar.YEAR) == creation.get(Calendar.YEAR) &&
				just365DaysAgo.get(Calendar.DAY_OF_YEAR) >= creation.get(Calendar.DAY_OF_YEAR)) ||
                        (just365DaysAgo.get(Calendar.YEAR) > creation.get(Calendar.YEAR));

		updateNavButton(prevButton, just365DaysAgo, visible);
	}

	/**
	 * Uses whatever calendar is current, either the one from initView or the one given to
	 * setCurrentDate.
	 */
	public void populateGrid(HashMap<Date, Integer> eventToIcon, Date creationDate) {
		if (eventMap == null && eventToIcon != null) {
			eventMap = new HashMap<>(eventToIcon);
		}

		ArrayList<Date> cells = new ArrayList<>();
		Calendar calendarClone = (Calendar) calendar.clone();

		if (startOnMonday) {
			calendarClone.setFirstDayOfWeek(Calendar.MONDAY);
		}

		// Day 0 rolls leniently to the last day of the previous month, so cell 0 is the week start
		// on or before that day and the first of the month lands at index monthBeginningCell
		// (Sunday start). Example: a month starting on Wednesday has a Tuesday before it,
		// DAY_OF_WEEK 3, so two days are subtracted and day 1 sits at index 3.
		calendarClone.set(Calendar.DAY_OF_MONTH, 0);

		// Determine the cell index of the first day of the month.
		int monthBeginningCell = calendarClone.get(Calendar.DAY_OF_WEEK) - 1;

		// Move calendar to first day as cell 0.
		// Offset cell index if the firstDayOfWeek is set to MONDAY.
		calendarClone.add(Calendar.DAY_OF_MONTH, -(startOnMonday ? monthBeginningCell - 1 : monthBeginningCell));

		// Six rows of seven cells cover any month, since at most seven leading days plus 31 days
		// fill 38 cells.
		while (cells.size() < 42) {
			cells.add(calendarClone.getTime());
			calendarClone.add(Calendar.DAY_OF_MONTH, 1);
		}

		// The adapter gets this call's map, not the stored eventMap copy, so each call can change
		// the medals shown.
		grid.setAdapter(new DayAdapter(getContext(), cells, eventToIcon));

		// These clones are the months one step back and one step forward, used for arrow
		// visibility and arrow labels.
		Calendar calMinusDay = (Calendar) calendar.clone();
		Calendar calPlusDay = (Calendar) calendar.clone();
		calMinusDay.add(Calendar.MONTH, -1);
		calPlusDay.add(Calendar.MONTH, 1);

		dateDisplay.setText(monthFormat.format(calendar.getTime()));

		updatePrevButton(creationDate, calMinusDay);

		updateNextButton(creationDate, calPlusDay);

		updateWeekdayLabels();
	}

	/**
	 * Stores the caller's instance, so later arrow clicks mutate the caller's Calendar; call
	 * populateGrid afterwards to redraw.
	 */
	public void setCurrentDate(Calendar calendar) {
		this.calendar = calendar;
	}

	public void setEventHandler(EventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void setOnTouchListener(OnTouchListener onTouchListener) {
		super.setOnTouchListener(onTouchListener);
		// Attaching to the grid too lets the same listener see touches that land on the day cells.
		grid.setOnTouchListener(onTouchListener);
	}

	public CalendarMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initView(context);
	}

	private class DayAdapter extends ArrayAdapter<Date> {
		private LayoutInflater inflater;
		private HashMap<Date, Integer> eventMap;

		public DayAdapter(Context context, ArrayList<Date> days, HashMap<Date, Integer> eventMap) {
			super(context, LayoutRes.view_medals_month_item, days);
			this.eventMap = eventMap;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Linear scan comparing by day rather than by key equality, so keys at any time of day
		 * match; when several keys fall on the same day, whichever the HashMap yields first wins.
		 */
		private Drawable getMedalDrawable(Date day) {
			if (day == null || eventMap == null || eventMap.size() == 0)
				return null;

			for (Date date : eventMap.keySet()) {
				if (DateTimeUtils.isSameDay(date, day))
					return getResources().getDrawable(eventMap.get(date));
			}

			return null;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Date day = getItem(position);
			// Read in the zone the cells were built in, which setCurrentDate may have changed.
			Calendar dayCalendar = new GregorianCalendar(calendar.getTimeZone());
			dayCalendar.setTime(day);
			int thisMonth = dayCalendar.get(Calendar.MONTH);
			int thisYear  = dayCalendar.get(Calendar.YEAR);

			if (convertView == null) {
				convertView = inflater.inflate(LayoutRes.view_medals_month_item, parent, false);
			}
				TextView DateTextView = (TextView) convertView.findViewById(ViewIds.month_item_tv);
                ImageView dateImageView = (ImageView) convertView.findViewById(ViewIds.month_item_img);

				// Recycled views keep the previous cell's visibility, colour and click listener,
				// so every one is reset before the new state is applied.
				DateTextView.setBackgroundResource(0);
				DateTextView.setTextColor(getResources().getColor(ColorRes.primary_textColor));
				DateTextView.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(null);
				convertView.setClickable(false);

				// Set when the cell's month or year differs from the displayed month; such cells
				// are hidden but keep their grid slot.
				Boolean inMonthFlag = false;
				if (thisMonth != calendar.get(Calendar.MONTH) ||
										thisYear != calendar.get(Calendar.YEAR)) {
					inMonthFlag = true;
				}

				if (inMonthFlag) {
					// Day in a different month.
					DateTextView.setVisibility(View.INVISIBLE);
					dateImageView.setVisibility(View.INVISIBLE);
				} else {
					dateImageView.setVisibility(View.INVISIBLE);

                    Drawable medalDrawable = getMedalDrawable(day);

					if (medalDrawable != null) {
						// Show a medal icon
						dateImageView.setVisibility(View.VISIBLE);
						dateImageView.setImageDrawable(medalDrawable);

						// Only days with a medal get a click listener; blank-medal days stay
						// unclickable after the reset above.
						convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (eventHandler != null) {
									eventHandler.onDaySelected(day);
								}
							}
						});
					} else {
						// Show a blank medal icon (grey)
						dateImageView.setVisibility(View.VISIBLE);
						dateImageView.setImageDrawable(getResources().
										getDrawable( DrawableResources.icon_blankmedal_small));
					}
				}

				DateTextView.setText(String.valueOf(dayCalendar.get(Calendar.DAY_OF_MONTH)));

			return convertView;
		}
	}

	/**
	 * Callbacks for navigation and medal taps; both run on the UI thread from click handlers.
	 */
	public static interface EventHandler {
		public void onMonthChanged(Calendar month);
		public void onDaySelected(Date day);
	}
}
