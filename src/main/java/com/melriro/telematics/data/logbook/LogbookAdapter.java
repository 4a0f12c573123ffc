package com.melriro.telematics.data.logbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.utils.DateTimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The LogbookAdapter is used to display trip logs.
 */
public class LogbookAdapter<T extends LogbookAdapter.LogbookItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Base RecyclerView adapter over a flat list of LogbookItem rows, where view type 0 is a
	 * header showing the item's label and subclasses add other types. Rows arrive in bulk through
	 * addItems or replaceItems, which insert a title header whenever the label changes. Rows can
	 * also arrive one at a time at the top through addItem, which inserts a date header when the
	 * calendar day differs. The static appContext is set by the Context constructor and read by
	 * LogbookItem(Date, TimeZone) to choose a label format.
	 */
	public static Context appContext;
	/**
	 * Not assigned in this class. TripListAdapter reads it in getItemViewType.
	 */
	protected PositionListener listener;

	public interface PositionListener {
		/**
		 * @param position index of the item in the list
		 * @param count    total number of items in the list
		 */
		public void onPositionBound(int position, int count);
	}

	/**
	 * Leaves appContext untouched.
	 */
	public LogbookAdapter() {

	}

	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		protected TextView headerText;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			headerText = (TextView) itemView.findViewById(ViewIds.logbook_header_text);
		}
	}

	/**
	 * Public and shared with subclasses. replaceItems sets it to null for a moment before
	 * rebuilding it.
	 */
	public List<LogbookItem> items = new ArrayList<LogbookItem>();


	/**
	 * A header is considered only when displayDate is set, the item has a date and the list is not
	 * empty, so the first item added to an empty list gets no header. The scan starts from the end
	 * and compares the new item with the last dated row it finds. If their calendar days differ it
	 * adds a header dated like the new item. When millionaire is true, the item is inserted at
	 * index 0 and then the header, which leaves the header directly above the item.
	 */
	private void insertItem(LogbookItem i, boolean displayDate, boolean millionaire) {
		if (i == null) {
			return;
		}
		if (items == null) {
			items = new ArrayList<LogbookItem>();
		}
		LogbookItem header = null;
		if (displayDate && i.date != null && items.size() > 0) {
			// find previous date
			for (int pos = items.size() - 1; pos >= 0; pos--) {
				if (items.get(pos).date != null) {
					int result = items.get(pos).compare(items.get(pos), i);
					if (result != 0) { // date is a new (different) date
						header = new LogbookItem(i.date);
					}
					break;
				}
			}
		}
		if (millionaire) {
			items.add(0, i);
			if (header != null) {
				items.add(0, header);
			}
		} else {
			if (header != null) {
				items.add(header);
			}
			items.add(i);
		}
	}


	/**
	 * Serves both as a row and as a comparator that orders by calendar day only. Rows with a null
	 * date sort after dated ones.
	 */
	public static class LogbookItem implements Comparator<LogbookItem> {
		public int viewType = 0;
		public Date date = null;
		public String label;

		public LogbookItem() {
		}

		/**
		 * The label uses the default time zone and the long date style.
		 */
		public LogbookItem(Date d) {
			date = d;
			label = DateTimeUtils.formatDateStyle(date, TimeZone.getDefault(), DateFormat.LONG);
			viewType = 0;
		}

		/**
		 * A title header with no date, as created by addItems.
		 */
		public LogbookItem(String title) {
			label = title;
			viewType = 0;
		}

		public LogbookItem(Date d, TimeZone tz) {
			date = d;
			// Without appContext the label stays null. toString then returns null, and addItems
			// adds no header for this item.
			if (appContext != null) {
				if (AppConfig.getInstance(appContext).isTimeFormatRefactored()) {
					SimpleDateFormat sdf = new SimpleDateFormat(appContext.getString(StringResourceIds.long_date_format));
					sdf.setTimeZone(tz);
					label = sdf.format(d);
				} else {
					label = DateTimeUtils.formatDateStyle(d, tz, DateFormat.LONG);
				}
			}
			viewType = 0;
		}

		@Override
		public int compare(LogbookItem lhs, LogbookItem rhs) {
			if (lhs.date == null && rhs.date == null) {
				return 0;
			} else if (lhs.date == null) {
				return 1;
			} else if (rhs.date == null) {
				return -1;
			} else {
				// Comparing "yyyyMMdd" strings orders by day and ignores the time of day. The
				// format uses the default time zone, not the one the label was built with.
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
				return format.format(lhs.date).compareTo(format.format(rhs.date));
			}
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public LogbookAdapter(Context c) {
		// Keeps the application context rather than the one given, and replaces the static value
		// shared by all adapters.
		appContext = c != null ? c.getApplicationContext() : null;
	}

	/**
	 * Items are appended and existing rows are kept. With headers on, a title header goes before
	 * each item whose label differs from the last non-null label seen. For example, labels A, A, B
	 * give header A, A, A, header B, B. Items with a null label get no header and do not reset the
	 * last label.
	 */
	public void addItems(List<LogbookItem> trips, boolean withHeaders) {
		if (items == null) {
			items = new ArrayList<LogbookItem>();
		}
		if (!withHeaders) {
			items.addAll(trips);
		} else {
			String lastDate = null;
			for (LogbookItem trip : trips) {
				if (trip.label != null && !trip.label.equals(lastDate)) {
					lastDate = trip.label;
					items.add(new LogbookItem(lastDate));
				}
				items.add(trip);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Add item to the top of the list
	 */
	public void addItem(LogbookItem item, boolean showDate) {
		// insertItem does not notify the adapter, so callers must refresh the view themselves.
		insertItem(item, showDate, true);
	}

	public void replaceItems(List<LogbookItem> trips, boolean withHeaders) {
		// Clearing the list makes addItems start from a fresh one.
		items = null;
		addItems(trips, withHeaders);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Only headers are built here, and any other type returns null. Subclasses must create
		// holders for their own types.
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			case 0:
				View headerView = LayoutInflater.from(parent.getContext())
						.inflate(LayoutRes.activity_logbook_header, parent, false);
				holder = new HeaderViewHolder(headerView);
				break;
			default:
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		LogbookItem i = items.get(position);
		switch (i.viewType) {
			case 0:
				((HeaderViewHolder) holder).headerText.setText(i.toString());
				break;
			default:
				break;
		}
	}
}
