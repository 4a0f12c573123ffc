package com.melriro.telematics.data.logbook;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.TripDetailsActivity;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.TripSummary;
import com.melriro.telematics.logbook.adapter.LogbookItemHolder;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adds view type 1 trip cards to the logbook list. Tapping a card opens trip details for every
 * trip in the list, starting at the tapped one. TripItem rows carry a TripScore and take their
 * date label from the trip's start time and time zone. View holder creation and binding handle
 * type 1 and pass other types to LogbookAdapter. getItemViewType also reports each position to the
 * optional listener.
 */
public class TripListAdapter extends LogbookAdapter<TripListAdapter.TripItem> {
	protected Context context;
	protected Fragment fragment;

	public TripListAdapter(Context c) {
		this(c, null);
	}


	public TripListAdapter(Context ctx, Fragment f) {
		super(ctx);
		this.context = ctx;
		this.fragment = f;
	}

	protected class TripClickListener implements View.OnClickListener {
		/**
		 * The holder is kept rather than a position, so the row is found at click time even if the
		 * list has shifted.
		 */
		private RecyclerView.ViewHolder holder;

		public TripClickListener(RecyclerView.ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			LogbookItem item = items.get(holder.getLayoutPosition());
			if (item instanceof TripItem) {
				// The index counts only dated trips, so headers and trip-less items are skipped.
				// For example, with rows header, A, header, B, tapping B at layout position 3
				// gives a list of A and B and index 1.
				int position = 0;

				ArrayList<TripSummary> tripList = new ArrayList<TripSummary>();
				for (LogbookItem i : items) {
					if (i instanceof TripItem) {
						TripItem summary = (TripItem) i;
						if (summary.trip != null) {
							tripList.add(new TripSummary(summary.trip.getTripId(), summary.trip.getStartTime(), summary.trip.getEndTime()));
							// Identity comparison picks out the tapped row even if two rows hold
							// equal trips.
							if (summary == item) {
								position = tripList.size() - 1;
							}
						}
					}
				}
				Intent intent = TripDetailsActivity.createIntentForList(context, tripList, position);
				if (fragment != null) {
					// A fragment receives the result with request code 1. A plain context just
					// starts the activity.
					fragment.startActivityForResult(intent, 1);
				} else {
					context.startActivity(intent);
				}
			}
		}
	}


	public static class TripItem extends LogbookAdapter.LogbookItem {
		public TripScore trip;

		/**
		 * Has view type 0 and no trip.
		 */
		public TripItem() {
			super();
		}

		/**
		 * t must be non-null. The label depends on appContext being set.
		 */
		public TripItem(TripScore t) {
			super(t.getStartTime(), t.getTimeZone());
			viewType = 1;
			this.trip = t;
		}

		/**
		 * Keeps view type 0, so it renders as a header unless a subclass changes the type.
		 */
		public TripItem(Date d) {
			super(d);
		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == 1) {
			View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_trip_card,
					parent, false);
			holder = new LogbookItemHolder(parent.getContext(), view);
			view.setOnClickListener(new TripClickListener(holder));
		} else {
			holder = super.onCreateViewHolder(parent, viewType);
		}
		return holder;
	}


	@Override
	public int getItemCount() {
		return items.size();
	}


	@Override
	public int getItemViewType(int position) {
		// Fires whenever RecyclerView asks for a type, with the position and the current item
		// count.
		if (listener != null) {
			listener.onPositionBound(position, items.size());
		}
		return items.get(position).viewType;
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		LogbookItem i = items.get(position);
		switch (i.viewType) {
			case 1:
				((LogbookItemHolder) holder).bind(((TripItem) i).trip);
				break;
			default:
				break;
		}

		// Headers of type 0 are bound by the parent.
		super.onBindViewHolder(holder, position);
	}
}
