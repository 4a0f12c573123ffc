package com.melriro.telematics.invites;

import com.melriro.telematics.awards.DashboardFragment;
import com.melriro.telematics.recycler.RecyclerItemBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The binders for the dashboard's invite rows, registered at start-up. The dashboard binds each
 * row with the first binder that accepts its invite, and binds it itself when none does.
 */
public class InviteListeners {
    private static final List<RecyclerItemBinder<DashboardFragment.GuestInvitesAdapter.InviteListItem, InviteViewHolder>> listeners = new ArrayList<>();

    /**
     * A binder of a class already registered replaces the old one, so an application created
     * again in the same process does not keep binders holding the old context.
     */
    public static void addListener(RecyclerItemBinder<DashboardFragment.GuestInvitesAdapter.InviteListItem, InviteViewHolder> listener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).getClass() == listener.getClass()) {
                listeners.set(i, listener);
                return;
            }
        }
        listeners.add(listener);
    }

    public static Iterable<RecyclerItemBinder<DashboardFragment.GuestInvitesAdapter.InviteListItem, InviteViewHolder>> getListeners() {
        return listeners;
    }
}
