/*
 * Lists every vehicle linked to a profile in a RecyclerView, showing an avatar and name per row.
 * The constructor copies the owner and operator lists from ProfileData into one list, owners
 * first. Binding reads from that list by position.
 */
package com.melriro.telematics.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.views.AvatarImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to list vehicles associated with the profile
 */

class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder> {

    private Context context;
    private List<Automobiles.Vehicle> vehicles;

    public VehicleListAdapter(Context context, ProfileData profileData) {
        this.context = context;
        // Relies on ProfileData always filling both lists. A vehicle that is both owner and
        // operator appears twice, since duplicates are not removed.
        vehicles = new ArrayList<>(profileData.getVehiclesByRole().owners);
        vehicles.addAll(profileData.getVehiclesByRole().operators);
    }

    class VehicleViewHolder extends RecyclerView.ViewHolder {
        AvatarImageView avatar;
        TextView title;
        TextView subtitle;

        VehicleViewHolder(View rootView) {
            super(rootView);
            avatar = rootView.findViewById(ViewIds.image);
            title = rootView.findViewById(android.R.id.text1);
            subtitle = rootView.findViewById(android.R.id.text2);
        }
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(LayoutRes.item_profile_vehicle, parent, false);
        return new VehicleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {
        Automobiles.Vehicle vehicle = vehicles.get(position);
        holder.avatar.loadAvatar(context, vehicle);
        holder.title.setText(vehicle.getName());

        // Every row hides the subtitle, so item_profile_vehicle rows show only avatar and title.
        holder.subtitle.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // CollectionUtils.size returns 0 for a null collection.
        return org.apache.commons.collections4.CollectionUtils.size(vehicles);
    }
}
