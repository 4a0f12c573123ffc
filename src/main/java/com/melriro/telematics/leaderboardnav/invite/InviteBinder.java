/*
 * Binds guest-invite list items to an InviteViewHolder when the invite resolves to a leaderboard
 * invite. Each bound holder gets its own InvitePresenter, which handles that row's actions.
 */
package com.melriro.telematics.leaderboardnav.invite;

import android.content.Context;

import com.melriro.telematics.awards.DashboardFragment;
import com.melriro.telematics.data.guests.Invite;
import com.melriro.telematics.invites.InviteViewHolder;
import com.melriro.telematics.recycler.RecyclerItemBinder;

public class InviteBinder implements RecyclerItemBinder<DashboardFragment.GuestInvitesAdapter.InviteListItem, InviteViewHolder> {

    private final Context context;

    public InviteBinder(Context context) {
        this.context = context;
    }

    @Override
    public boolean accepts(DashboardFragment.GuestInvitesAdapter.InviteListItem data) {
        // The invite type is resolved with the stored context on every call. The binder only
        // accepts items whose invite resolves to LEADERBOARD and leaves all other types to other
        // binders.
        return data.invite.resolveInviteType(context) == Invite.InviteType.LEADERBOARD;
    }

    @Override
    public void bindViewHolder(InviteViewHolder holder, int position, DashboardFragment.GuestInvitesAdapter.InviteListItem data) {
        // A new presenter is created for each bind. setInvite runs before setPresenter and bind,
        // so the presenter already holds the invite before the holder can call bindView on it.
        InvitePresenter presenter = new InvitePresenter(context);
        presenter.setInvite(data.invite);
        holder.setPresenter(presenter);
        holder.bind(data.invite);
    }
}
