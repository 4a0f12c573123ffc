/*
 * Fills an Android Spinner with vehicles and reports the chosen one through a
 * VehicleSelectionListener. The constructor connects the spinner's item-selected events to the
 * listener. setVehicleArray or setVehicles then loads an adapter, restores the earlier choice by
 * vehicle id and may call the listener directly. A null spinner is accepted throughout, so calls
 * then do nothing or return null.
 */
package com.melriro.telematics.findmyvehicle;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.view.utilities.SpinnerArrayAdapter;

import shared.core.util.StringUtils;

import java.util.Arrays;
import java.util.List;

/**
 *
 * Wraps a Spinner (wheel popup) that displays the user's vehicles and allows selection of one.
 *
 */
public class VehicleSpinner {

    private final Spinner spinner;
    /**
     * Read on each event rather than captured when the handler is built, so the anonymous
     * selection handler calls whatever listener the field holds.
     */
    private VehicleSelectionListener listener;

    public interface VehicleSelectionListener {
        void onVehicleSelected(@Nullable Automobiles.Vehicle vehicle);
    }


    /**
     * Linear search that matches by vehicle id, so a new list holding equal vehicles as different
     * objects still finds the old choice. It returns -1 for a null vehicle or spinner, or when
     * nothing matches.
     */
    private int findVehiclePosition(Automobiles.Vehicle vehicle) {
        if (spinner != null && vehicle != null) {
            for (int i = 0; i < spinner.getCount(); i++) {
                if (StringUtils.isEqual(vehicle.getVehicleId(),
                        ((Automobiles.Vehicle) spinner.getItemAtPosition(i)).getVehicleId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public VehicleSpinner(final Spinner spinner, VehicleSelectionListener listener) {
        final VehicleSpinner vehicleSpinner = this;
        this.spinner = spinner;
        this.listener = listener;
        if (spinner != null) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long numberId) {
                    if (vehicleSpinner.listener != null) {
                        vehicleSpinner.listener.onVehicleSelected((Automobiles.Vehicle) spinner.getItemAtPosition(position));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    if (vehicleSpinner.listener != null) {
                        // A lost selection is reported as a null vehicle.
                        vehicleSpinner.listener.onVehicleSelected(null);
                    }
                }
            });
        }
    }

    public Automobiles.Vehicle getSelectedVehicle() {
        // Null when there is no spinner or no selection.
        return spinner != null ? (Automobiles.Vehicle) spinner.getSelectedItem() : null;
    }

    /**
     * Load the list of vehicles into the spinner combo.
     * The spinner is only shown when more than one vehicle exists.
     *
     * @param vehicles to load into spinner list
     */
    public void setVehicles(List<Automobiles.Vehicle> vehicles) {
        if (spinner != null) {
            if (vehicles != null && vehicles.size() > 0) {
                // The old choice must be read before setAdapter replaces the items it came from.
                Automobiles.Vehicle previousSelection = getSelectedVehicle();

                ArrayAdapter array = new SpinnerArrayAdapter(spinner.getContext(), vehicles);

                array.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(array);

                // With several vehicles, the previous choice is restored or the first one is
                // picked. For example, if the old vehicle's id sits at position 2 of the new list,
                // the selection goes to 2, otherwise to 0. The listener is then told directly, in
                // addition to any callback the spinner fires itself.
                if (vehicles.size() > 1) {
                    spinner.setEnabled(true);
                    spinner.setVisibility(View.VISIBLE);
                    // Attempt to select the previously selected vehicle
                    int previous = findVehiclePosition(previousSelection);
                    if (previous >= 0) {
                        spinner.setSelection(previous);
                    } else {
                        spinner.setSelection(0);
                    }
                    if (listener != null) {
                        listener.onVehicleSelected(getSelectedVehicle());
                    }
                } else {
                    // A single vehicle is selected without telling the listener, and the spinner
                    // is hidden.
                    spinner.setVisibility(View.GONE);
                    spinner.setSelection(0);
                }
            } else {
                // An empty or null list reports a null vehicle and hides the spinner, leaving the
                // old adapter in place.
                if (listener != null) {
                    listener.onVehicleSelected(null);
                }
                spinner.setVisibility(View.GONE);
            }
        }
    }

    public void setVehicleArray(Automobiles.Vehicle[] vehicleArray) {
        // Arrays.asList wraps the array without copying it. A null array stays null, so
        // setVehicles takes its empty-list path.
        List<Automobiles.Vehicle> vehicles = vehicleArray != null ?
                Arrays.asList(vehicleArray) : null;
        setVehicles(vehicles);
    }

}
