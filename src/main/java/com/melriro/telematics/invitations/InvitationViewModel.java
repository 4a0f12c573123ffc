package com.melriro.telematics.invitations;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/**
 * The invitation form's state, shared by the activity and its two fragments: the ids of the
 * selected vehicles and the guest's details. The activity passes each change to its presenter.
 */
public class InvitationViewModel extends ViewModel {
    private final MutableLiveData<List<String>> vehicles = new MutableLiveData<>();
    private final MutableLiveData<InvitationUserInfo> userInfo = new MutableLiveData<>();

    public MutableLiveData<List<String>> getVehicles() {
        return vehicles;
    }

    public MutableLiveData<InvitationUserInfo> getUserInfo() {
        return userInfo;
    }
}
