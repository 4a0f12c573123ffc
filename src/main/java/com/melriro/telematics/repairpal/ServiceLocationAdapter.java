/*
 * Feeds one RecyclerView with a vehicle-and-address search row, a certified-shops section, an
 * optional collapsible noncertified section and a footer. setLocations splits the incoming list
 * into certified and noncertified lists. getItemCount and getItemViewType then derive every row's
 * kind purely from position, the two list sizes and the expanded flag. onBindViewHolder dispatches
 * on holder class and maps a position back into the matching list. The host supplies the current
 * query and receives submissions through SearchListener. Whether a user location or a query is
 * present decides which empty-state text appears and whether the section header and footer are
 * hidden.
 */
package com.melriro.telematics.repairpal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.view.utilities.ImsSpinner;
import com.melriro.telematics.view.utilities.SpinnerArrayAdapter;

import lib.common.geo.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * VH is only a type parameter: onCreateViewHolder builds one of the concrete holders below and
 * casts it unchecked, so the adapter works no matter which VH a caller picks.
 */
class ServiceLocationAdapter<VH extends ViewHolder> extends RecyclerView.Adapter<VH> {
	/**
	 * Used both for the certified section header (type 11) and for the no-certified-locations
	 * message row (type 4); each binds only the text1 view.
	 */
	static class HeaderViewHolder extends ViewHolder {

        TextView title;
        public HeaderViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(android.R.id.text1);
        }

    }

	/**
	 * The icon is rotated by the click handler in onBindViewHolder to show whether the
	 * noncertified list is expanded.
	 */
	static class NoncertifiedHeaderViewHolder extends ViewHolder {

		TextView title;
		ImageView icon;
		public NoncertifiedHeaderViewHolder(View itemView) {
			super(itemView);

			title = (TextView) itemView.findViewById(android.R.id.text1);
			icon = (ImageView) itemView.findViewById(android.R.id.icon);
		}

	}

	static class ServiceLocationViewHolder extends ViewHolder {

		TextView nameView, distanceView, hoursView;
		View certifiedTag;
		RatingBar ratingBar;

		public ServiceLocationViewHolder(View itemView) {
			super(itemView);

			nameView = (TextView) itemView.findViewById(ViewIds.name);
			distanceView = (TextView) itemView.findViewById(ViewIds.distance);
			hoursView = (TextView) itemView.findViewById(ViewIds.hours);
			certifiedTag = itemView.findViewById(ViewIds.certified_tag);
			ratingBar = (RatingBar) itemView.findViewById(ViewIds.rating);

			// The hours line is hidden once, when the holder is built, so no row ever shows it.
			hoursView.setVisibility(View.GONE);
		}
	}

    static class VehicleSpinnerViewHolder extends ViewHolder {
        TextView label;
        Button findButton;
        public ImsSpinner vehicleSpinner;
        SpinnerArrayAdapter<Automobiles.Vehicle> adapter;

        public VehicleSpinnerViewHolder(View itemView, Automobiles.Vehicle selectedVehicle) {
            super(itemView);
            label = (TextView) itemView.findViewById(android.R.id.text1);
            vehicleSpinner=(ImsSpinner) itemView.findViewById(ViewIds.sp_vehicle);
            findButton=(Button) itemView.findViewById(ViewIds.btn_findService);
            this.adapter = new SpinnerArrayAdapter<Automobiles.Vehicle>(itemView.getContext(), Automobiles.getInstance().getVehicles());
            this.adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            vehicleSpinner.setAdapter(adapter);
            // The spinner starts on whichever vehicle the adapter held when this holder was
            // created, taken from the shared vehicle list.
            vehicleSpinner.setSelection(adapter.getPosition(selectedVehicle));
        }

    }

	/**
	 * getQuery supplies the text shown in the search row and feeds the empty-state test;
	 * onQuerySubmitted receives the text in the row when the find button is pressed.
	 */
	public interface SearchListener {
	    String getQuery();
	    void onQuerySubmitted(String query);
    }

	private Context context;
	/**
	 * Both lists start as empty lists instead of null, so the counting methods work before
	 * setLocations has ever been called.
	 */
	private List<ServiceLocation> certifiedLocations = Collections.emptyList();
	private List<ServiceLocation> noncertifiedLocations = Collections.emptyList();
	/**
	 * Toggled only by a tap on the noncertified header; while false, getItemCount leaves out the
	 * noncertified rows.
	 */
	private boolean noncertifiedExpanded = false;
	private GeoPoint userLocation;
	/**
	 * Read when the search row's holder is created and overwritten with the spinner choice when
	 * find is tapped.
	 */
	Automobiles.Vehicle vehicle;
	private SearchListener searchListener;

    /**
     * Two fixed rows come before any location row: the search row at position 0 and the certified
     * header at position 1.
     */
    int getHeaderCount() {
        return 2;
    }

    /**
     * Returns the position of the first noncertified row. The certified section always takes at
     * least one slot, either its rows or the empty message, and the noncertified header follows
     * it. With 3 certified locations this gives 2 + 3 + 1 = 6, so the header sits at 5.
     */
    int getFooterPosition() {
        return getHeaderCount() + Math.max(certifiedLocations.size(), 1) + 1;
    }

	public ServiceLocationAdapter(Context context) {
	    this.context = context;
	}

	public void setUserLocation(GeoPoint userLocation) {
        this.userLocation = userLocation;
    }

    public void setSearchListener(SearchListener searchListener) {
	    this.searchListener = searchListener;
    }
	
	/**
	 * Every location that isn't certified ends up in the noncertified list, because removeAll
	 * drops any entry equal to a certified one. The method does not notify observers, so callers
	 * must do that for the new lists to appear.
	 */
	public void setLocations(List<ServiceLocation> locations) {
	    this.certifiedLocations = new ArrayList<>(locations.size());
		for (ServiceLocation location : locations) {
		    if (location.isCertified())
		        certifiedLocations.add(location);
		}

		this.noncertifiedLocations = new ArrayList<>(locations);
		noncertifiedLocations.removeAll(certifiedLocations);
	}

	@SuppressWarnings("unchecked")
	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		// Type 1 is the noncertified header, 3 the footer, 4 the empty message, 5 the search row
		// and 11 the certified header.
		if (viewType == 1) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.card_service_location_noncertified_header, parent, false);
			return (VH) new NoncertifiedHeaderViewHolder(itemView);
		} else if (viewType == 3) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.card_service_location_footer, parent, false);
			// The footer needs no fields, so an anonymous holder is enough; onBindViewHolder
			// reaches it through its final else branch.
			return (VH) new ViewHolder(itemView) {};
		} else if (viewType == 4) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_item_service_location_message, parent, false);
			return (VH) new HeaderViewHolder(itemView);
		} else if (viewType == 5) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_item_edittext, parent, false);
			return (VH) new VehicleSpinnerViewHolder(itemView, vehicle);
		} else if (viewType == 11) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.card_service_location_certified_header, parent, false);
			return (VH) new HeaderViewHolder(itemView);
		}
		// Types 0 and 2, the certified and noncertified rows, share one layout and holder.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.card_service_location, parent, false);
		return (VH) new ServiceLocationViewHolder(itemView);
	}

	@Override
	public int getItemCount() {
		// The count is the two fixed rows, one extra slot and at least one certified slot. Another
		// slot is added only when noncertified locations exist, plus their rows when expanded.
		// With 3 certified and 2 noncertified locations it is 6 + 1 + 0 = 7 collapsed and 9
		// expanded; with neither it is 4.
		final int base = getHeaderCount() + 1 + Math.max(certifiedLocations.size(), 1);
		final int footer = noncertifiedLocations.isEmpty() ? 0 : 1;
		final int noncertifiedLocationSize = noncertifiedExpanded ? noncertifiedLocations.size() : 0;
		return base + footer + noncertifiedLocationSize;
	}

	@Override
	public int getItemViewType(int position) {
	    // The last position is checked first, so it is always the footer. With 3 certified and 2
	    // collapsed noncertified locations, positions 0–4 are search, header and shops, 5 is the
	    // noncertified header and 6 the footer. With no noncertified locations, position 5 becomes
	    // the footer and no noncertified header appears.
	    if(position == getItemCount() - 1) {
	    	return 3; //footer view type
		} else if (position == 0) {
            return 5; //query entry cell;
        } else if (position == 1){
	        return 11; //certified header title
        } else if (position == getHeaderCount() && certifiedLocations.isEmpty()) {
			return 4; //no certified locations
		} else if(position >= getHeaderCount() && position < getHeaderCount() + certifiedLocations.size() && !certifiedLocations.isEmpty()){
			return 0; //filled region for certified repairpal list
		} else if (position == getFooterPosition() - 1) {
	    	return 1; //noncertified header
		} else return 2; //filled region for noncertified repairpal list
	}

	@Override
	public void onBindViewHolder(final VH holder, int position) {
		AppConfig app = AppConfig.getInstance(context);

		final boolean isEmpty;
		// isEmpty is true only when there is no user location and either no search listener or a
		// query for which StringUtils.isEmpty returns true.
		if (userLocation == null) {
		    if (searchListener == null || org.apache.commons.lang3.StringUtils.isEmpty(searchListener.getQuery()))
		    	isEmpty = true;
		    else isEmpty = false;
		} else {
		    isEmpty = false;
		}

		if (holder instanceof ServiceLocationViewHolder) {
			final ServiceLocationViewHolder castedHolder = (ServiceLocationViewHolder) holder;
			final ServiceLocation serviceLocation;
			
			// Certified rows start after the two fixed rows, so position 2 maps to index 0.
			// Noncertified rows start at getFooterPosition, so with 3 certified locations position
			// 6 maps to noncertified index 0.
			if (getItemViewType(position) == 0) {
				serviceLocation = certifiedLocations.get(position - getHeaderCount());
			} else {
				serviceLocation = noncertifiedLocations.get(position - getFooterPosition());
			}

			// The badge and rating are hidden for noncertified rows, and this branch never sets
			// them back to visible.
			if (!serviceLocation.isCertified()) {
				castedHolder.certifiedTag.setVisibility(View.GONE);
				castedHolder.ratingBar.setVisibility(View.GONE);
			}
			
			castedHolder.nameView.setText(serviceLocation.getName());
			castedHolder.ratingBar.setRating( (float) serviceLocation.getRating());

			if (userLocation == null) {
			    castedHolder.distanceView.setText(serviceLocation.getDisplayAddress());
            } else {
			    // The straight-line distance is divided by 1000 and cast to int, truncating it, so
			    // 2750 becomes 2 before it is formatted in the configured length units.
			    int distance = (int) (userLocation.toLocation().distanceTo(serviceLocation.getLocation()) / 1000F);
                String distanceString = app.getLengthUnits().formatDistance(context, distance);

                // When a user location exists, the row shows distance and address joined by a
                // bullet; without one, it shows only the address.
                castedHolder.distanceView.setText(context.getString(StringResourceIds.joined_by_bullet, distanceString, serviceLocation.getDisplayAddress()));
            }

			// The listener captures this row's serviceLocation, so a tap opens the details screen
			// for exactly that shop and records the tap in analytics.
			castedHolder.itemView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				    RepairPalServiceLocationActivity.start(context, serviceLocation);

                    AnalyticsFactory.create(context).trackServiceLocationTapped();
				}
			});
		} else if (holder instanceof NoncertifiedHeaderViewHolder) {
			final NoncertifiedHeaderViewHolder headerHolder = (NoncertifiedHeaderViewHolder) holder;
			// The title includes the noncertified count, which is shown even while the list is
			// collapsed.
			headerHolder.title.setText(context.getString(StringResourceIds.vh_noncertified_with_count, noncertifiedLocations.size()));
			headerHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// rotate the expand icon and toggle the noncertified list
					headerHolder.icon.setRotation(noncertifiedExpanded ? 0F : 180F);
					noncertifiedExpanded = !noncertifiedExpanded;
					// A full refresh is needed because toggling the flag changes getItemCount and
					// moves the footer.
					notifyDataSetChanged();
				}
			});
		} else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder castedHolder = (HeaderViewHolder) holder;
            int type = getItemViewType(position);
            if (type == 4) {
                // Message priority: no location and no query comes first; next, no shops of either
                // kind; otherwise only certified shops are missing.
                if (isEmpty) {
                    castedHolder.title.setText(StringResourceIds.vh_could_not_establish_location);
                } else if (noncertifiedLocations.isEmpty() ) { //nothing anywhere, there's a string for that...
                    castedHolder.title.setText(StringResourceIds.vh_no_shops);
                } else {
	                castedHolder.title.setText(StringResourceIds.vh_no_certified_shops);
	            }
            } else if (type == 11) {
            	castedHolder.title.setText(context.getString(StringResourceIds.vh_section_certified, certifiedLocations.size()));
				// The certified header is hidden until there is a user location or a non-empty
				// query.
				if (isEmpty) {
					holder.itemView.setVisibility(View.GONE);
				} else {
					holder.itemView.setVisibility(View.VISIBLE);
				}
			}
        } else if (holder instanceof VehicleSpinnerViewHolder) {
            final VehicleSpinnerViewHolder vehicleHolder = (VehicleSpinnerViewHolder) holder;
            vehicleHolder.itemView.setBackgroundColor(context.getResources().getColor(ColorRes.primary_background));
            vehicleHolder.label.setHint(StringResourceIds.address);
            if (searchListener != null)
                vehicleHolder.label.setText(searchListener.getQuery());
            vehicleHolder.findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner choice is stored in the vehicle field before the query is submitted,
                // so it is saved before the listener runs.
                vehicle = vehicleHolder.adapter.getItem(vehicleHolder.vehicleSpinner.getSelectedItemPosition());
                if (searchListener != null)
                    searchListener.onQuerySubmitted(vehicleHolder.label.getText().toString());
            }
        });
        } else {
		    // Only the footer reaches this branch; it follows the same hide rule as the certified
		    // header.
		    if (isEmpty)
		        holder.itemView.setVisibility(View.GONE);
		    else holder.itemView.setVisibility(View.VISIBLE);
		}
	}
}
