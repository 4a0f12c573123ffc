/*
 * Works like SingleInvitationPresenter, but on create it only shows the no-vehicle view and skips
 * the vehicle-information call the parent makes.
 */
package com.melriro.telematics.invitations;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.guests.InvitesProvider;

public final class SingleInvitationNoVehiclePresenter extends SingleInvitationPresenter {

    public SingleInvitationNoVehiclePresenter(InvitesProvider invitationProvider, InvitationView view, AppConfig appConfig) {
        super(invitationProvider, view, appConfig);
    }

   @Override
   @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
   public void showInitialState() {
      this.getView().setNoVehicleVisible(true);
   }
}
