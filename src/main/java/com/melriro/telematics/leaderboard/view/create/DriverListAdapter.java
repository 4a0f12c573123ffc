/*
 * Feeds a RecyclerView whose first row is a horizontal strip of selected drivers and whose second
 * row is a title. The remaining rows are either driver entries with checkboxes or a single loading
 * or empty-message row, chosen by the current ListState. Suggested drivers and search results are
 * kept apart, each with a parallel list of checked flags rebuilt from the repository's selected
 * drivers. A checkbox click only asks the SelectedDriversAdapter to add or remove the driver. The
 * flags change when the repository notifies its observers with a SelectionEvent, after which every
 * row is rebound.
 */
package com.melriro.telematics.leaderboard.view.create;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.leaderboard.provider.LeaderboardDataRepository;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.view.utilities.UiUtils;
import com.melriro.telematics.views.CircleImageView;
import com.melriro.telematics.views.ImageViewHolder;
import com.melriro.telematics.views.ProgressViewHolder;
import com.melriro.telematics.views.TitleViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

class DriverListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	enum ListState {
		SUGGESTED_DRIVERS,
		SUGGESTED_EMPTY,
		SEARCH_LOADING,
		SEARCH_RESULTS,
		SEARCH_EMPTY
	}

	/**
	 * Stays null until one of the show methods runs; a null state yields only the strip and title
	 * rows.
	 */
	private ListState state;
	private List<UserProfile> suggestedDrivers = new ArrayList<>();
	private List<UserProfile> searchResults;
	/**
	 * Parallel to the profile lists by index: suggestedChecked.get(i) tells whether
	 * suggestedDrivers.get(i) is selected, and searchChecked pairs with searchResults the same
	 * way.
	 */
	private List<Boolean> suggestedChecked = new ArrayList<>();
	private List<Boolean> searchChecked = new ArrayList<>();
	private SelectedDriversAdapter addedDriversAdapter;
	private LeaderboardDataRepository provider;
	private DisplayMetrics metrics = new DisplayMetrics();

	DriverListAdapter(Activity act, LeaderboardDataRepository provider) {

		// Screen metrics are read once here and later size the full-screen loading and empty rows.
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		this.provider = provider;
		provider.addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {

				// Other notification arguments are ignored. A selection event updates that
				// profile's flag in whichever lists hold it.
				if (arg instanceof LeaderboardDataRepository.SelectionEvent) {
					LeaderboardDataRepository.SelectionEvent event = (LeaderboardDataRepository.SelectionEvent) arg;

					updateCheckedState(event.getProfile(), event.isSelected());
					notifyDataSetChanged();
				}
			}
		});

		addedDriversAdapter = new SelectedDriversAdapter(this.provider);
	}

	private void bindDriver(ImageViewHolder holder, UserProfile profile, final List<Boolean> checkedList, final int position) {
		// Set the driver's name
		holder.text.setText(profile.buildDisplayLabel(true));

		// Set driver's avatar
		holder.image.setImageBitmap(null);
		// The bitmap is cleared first so a recycled holder does not keep the previous driver's
		// picture.
		UiUtils.loadImage(holder.itemView.getContext(), profile.getAvatar(), holder.image);

		final UserProfile driver = profile;
		// The listener reads the flag at click time rather than the checkbox's new state, so it
		// sees updates the observer made since binding. position is the index into checkedList,
		// not the adapter position.
		holder.checkBox.setChecked(checkedList.get(position));
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {

				if(!checkedList.get(position)){
					addedDriversAdapter.addProfile(driver);
				}else{
					addedDriversAdapter.removeProfile(driver);
				}
			}
		});
	}

	private void updateCheckedStates(List<UserProfile> profiles, List<Boolean> checkList) {

		// The list is rebuilt from scratch, one flag per profile, by checking whether the
		// repository's selected drivers contain each profile. A null profile list leaves it empty.
		checkList.clear();

		if (profiles != null) {
			for (int index = 0; index < profiles.size(); index++) {
				checkList.add(provider.getSelectedDrivers().contains(profiles.get(index)));
			}
		}
	}

	private void updateCheckedState(UserProfile profile, boolean checked) {
		int index = suggestedDrivers.indexOf(profile);

		if (index >= 0) {
			suggestedChecked.set(index, checked);
		}

		// searchResults is read only in these two states. After showSearchResults(null) it is
		// null, and in SEARCH_LOADING it may still hold an earlier search.
		if (state == ListState.SEARCH_RESULTS || state == ListState.SEARCH_EMPTY) {
			index = searchResults.indexOf(profile);

			if (index >= 0) {
				searchChecked.set(index, checked);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view;
		RecyclerView.ViewHolder viewHolder = null;

		// View types: 0 is the selected-driver strip, 1 the title, 2 a driver row, 4 loading and 5
		// the empty message.
		switch (viewType) {
			case 0:
				view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_recycler_view, parent, false);
				viewHolder = new ListViewHolder(view);
				break;

			case 1:
				view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_header, parent, false);
				viewHolder = new TitleViewHolder(view);
				break;

			case 2:
				view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_leaderboard_add, parent, false);
				CircleImageView avatarView = (CircleImageView) ((ImageViewHolder) (viewHolder = new ImageViewHolder(view))).image;
				avatarView.setPlaceholder(DrawableResources.avatar_placeholder);
				break;

			case 4:
				view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_loading_fullscreen, parent, false);
				// Loading and empty rows take 65% of the screen height, e.g. 1300 px on a display
				// 2000 px tall.
				view.setLayoutParams(new RecyclerView.LayoutParams(parent.getMeasuredWidth(),
						(int) (metrics.heightPixels * 0.65f)));
				viewHolder = new ProgressViewHolder(view);
				break;

			case 5:
				view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_text_fullscreen, parent, false);
				view.setLayoutParams(new RecyclerView.LayoutParams(parent.getMeasuredWidth(),
						(int) (metrics.heightPixels * 0.65f)));
				viewHolder = new TextViewHolder(view);
				TextView textView = view.findViewById(ViewIds.text);
				textView.setTextColor(parent.getContext().getResources().getColor(ColorRes.filter_header));
				break;
		}

		return viewHolder;
	}

	void showSearchLoading() {
		state = ListState.SEARCH_LOADING;
		notifyDataSetChanged();
	}

	void showSuggestedDrivers(List<UserProfile> suggested) {
		this.suggestedDrivers = suggested;
		state = suggested.isEmpty() ? ListState.SUGGESTED_EMPTY : ListState.SUGGESTED_DRIVERS;
		updateCheckedStates(suggestedDrivers, suggestedChecked);
		notifyDataSetChanged();
	}

	void showSearchResults(List<UserProfile> results) {
		this.searchResults = results;

		if (searchResults != null) {
			state = searchResults.isEmpty() ? ListState.SEARCH_EMPTY : ListState.SEARCH_RESULTS;
		} else {
			// With null results the adapter returns to a suggested-drivers state, and
			// updateCheckedStates below leaves searchChecked empty.
			state = suggestedDrivers.isEmpty() ? ListState.SUGGESTED_EMPTY : ListState.SUGGESTED_DRIVERS;
		}

		updateCheckedStates(searchResults, searchChecked);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		int count;

		// These states show one status row after the strip and the title, so 3 rows. Otherwise the
		// count is the driver list size plus those 2 rows: 4 search results give 6, and the empty
		// initial suggestedDrivers gives 2.
		if (state == ListState.SEARCH_LOADING
				|| state == ListState.SEARCH_EMPTY
				|| state == ListState.SUGGESTED_EMPTY) {
			count = 3;
		} else {
			count = state == ListState.SEARCH_RESULTS
					? searchResults.size() + 1 + 1
					: (suggestedDrivers != null ? suggestedDrivers.size() + 1 : 0) + 1;
		}

		return count;
	}

	@Override
	public int getItemViewType(int position) {

		int viewType;

		// Positions 0 and 1 are the same in every state. In the status states, getItemCount leaves
		// only position 2 after them.
		if (position == 0) {
			viewType = 0;
		} else if (position == 1) {
			viewType = 1;
		} else if (state == ListState.SEARCH_LOADING) {
			viewType = 4;
		} else if (state == ListState.SEARCH_EMPTY || state == ListState.SUGGESTED_EMPTY) {
			viewType = 5;
		} else {
			viewType = 2;
		}

		return viewType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof ListViewHolder) {

			((ListViewHolder) viewHolder).recyclerView.setVisibility(provider.getDriverCount() != 0
					? View.VISIBLE
					: View.GONE);
		} else if (viewHolder instanceof TitleViewHolder) {
			if (state == ListState.SUGGESTED_DRIVERS || state == ListState.SUGGESTED_EMPTY) {
				((TitleViewHolder) viewHolder).title.setText(((viewHolder).itemView).getContext().getString(
						StringResourceIds.suggested_drivers));
			} else {
				((TitleViewHolder) viewHolder).title.setText(StringResourceIds.search_results);
			}
		} else if (viewHolder instanceof ImageViewHolder) {
			ImageViewHolder holder = (ImageViewHolder) viewHolder;
			// the first two rows are the selected drivers list and the header
			int driverIndex = viewHolder.getAdapterPosition() - 2;
			// Example: with 3 search results, adapter position 4 gives driverIndex 2, the last
			// result.
			if (state == ListState.SEARCH_RESULTS) {
				bindDriver(holder, searchResults.get(driverIndex), searchChecked,driverIndex);
			} else {
				bindDriver(holder, suggestedDrivers.get(driverIndex), suggestedChecked,driverIndex);
			}
		} else if (viewHolder instanceof TextViewHolder) {
			((TextViewHolder) viewHolder).textView.setText(state == ListState.SEARCH_EMPTY
					? StringResourceIds.no_results
					: StringResourceIds.no_suggested_drivers);
		}
	}

	private class ListViewHolder extends RecyclerView.ViewHolder {

		private RecyclerView recyclerView;

		ListViewHolder(View itemView) {
			super(itemView);

			recyclerView = itemView.findViewById(ViewIds.recycler_view);
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
			// Every strip holder shows the single SelectedDriversAdapter created in the
			// constructor.
			recyclerView.setAdapter(addedDriversAdapter);
		}
	}

	private class TextViewHolder extends RecyclerView.ViewHolder {
		TextView textView;

		public TextViewHolder(View itemView) {
			super(itemView);
			textView = itemView.findViewById(ViewIds.text);
		}
	}
}
