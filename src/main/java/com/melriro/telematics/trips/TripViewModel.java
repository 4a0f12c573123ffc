package com.melriro.telematics.trips;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melriro.telematics.data.alerts.AlertSet;

/**
 * Holds the alerts of the trip shown on a trip-details page, for the page's alert list.
 */
public class TripViewModel extends ViewModel {
    private final MutableLiveData<AlertSet> alerts = new MutableLiveData<>();

    public LiveData<AlertSet> getAlertsLiveData() {
        return alerts;
    }

    public void setAlerts(AlertSet alertSet) {
        alerts.setValue(alertSet);
    }
}
