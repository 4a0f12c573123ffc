/*
 * Shows one insurance entry per vehicle in a RecyclerView backed by DriverInsuranceAdapter. The
 * vehicle count comes from the "numVehicles" argument, or 1 when there are no arguments. The
 * drivers list lives in the fragment, and each onCreateView trims or pads it to the vehicle count
 * and builds a new adapter on it. The fragment exposes the entries, their photos saved as
 * shareable Uris, and a completeness check; onDestroy copies the entries back and unregisters the
 * adapter.
 */
package com.melriro.telematics.incident;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.ImageShareHelper;
import com.melriro.telematics.data.incidentdetails.IncidentDetails;

import java.util.ArrayList;

// Extends IncidentReportSectionFragment
// Shows the insurance details of the drivers involved in a collision
public class InsuranceDetailsFragment extends IncidentReportSectionFragment {

    private RecyclerView driversList;
    // Insurance of particular driver
    private DriverInsuranceAdapter driverAdapter;
    // List of drivers
    private ArrayList<DriverInsuranceAdapter.InsuranceItem> drivers;
    /**
     * Filled in onDestroy so the saved photo Uris outlast the view.
     */
    public ArrayList<Uri> photoUris;
    public InsuranceDetailsFragment() {
    }

    public InsuranceDetailsFragment(IncidentDetails.Section section) {
        super(section);
    }

    /**
     * Requires drivers to be non-null and driversList to be set, as in the first branch of
     * onCreateView.
     */
    private void addDefaultDrivers() {
        // Add an empty item for each vehicle
        for(int i = 0; i < getNumVehicles(); i++) {
            DriverInsuranceAdapter.InsuranceItem item = new DriverInsuranceAdapter.InsuranceItem(null, null);
            drivers.add(item);
        }
        driverAdapter = new DriverInsuranceAdapter(getContext());
        driverAdapter.addItems(drivers);
        driversList.setAdapter(driverAdapter);
        driverAdapter.notifyDataSetChanged();
    }

    /**
     * Needs driverAdapter, so it can only run after onCreateView; it clears the adapter's images
     * and any item that has field text.
     */
    public void resetDrivers() {
        if (driverAdapter.getImages() != null) {
            driverAdapter.clearImages();
        }
        for(DriverInsuranceAdapter.InsuranceItem item: drivers) {
            if (!item.getFieldTexts().isEmpty()) {
                item.clearFieldValues();
            }
        }
    }
    // Return list of drivers
    public ArrayList<DriverInsuranceAdapter.InsuranceItem> getDrivers() {
        return drivers;
    }

    /**
     * Files are named insurance_details_photo_0.jpg and so on, in the order getImages returns
     * them.
     */
    public ArrayList<Uri> getPhotoUris() {
        // Retrieve and return photos taken
        ArrayList<Uri> uris = new ArrayList<>();
        Bitmap[] photos = driverAdapter.getImages();
        if (photos != null) {
            ImageShareHelper helper = ImageShareHelper.getInstance();
            int i = 0;
            for(Bitmap bitmap : photos) {
                // Save a shareable Uri for the photo for easy access later
                Uri uri = helper.saveBitmapToUri(getContext().getApplicationContext(), bitmap, "insurance_details_photo_" + i + ".jpg");
                uris.add(uri);
                i++;
            }
        }
        return uris;
    }

    /**
     * Passes at once when there are at least as many images as drivers; otherwise every driver
     * needs both images or field values. For example, with 2 drivers and 1 image, a first driver
     * with both images and a second with neither gives false.
     */
    public boolean hasAllDriverPhotos() {
        if (driverAdapter != null) {
            Bitmap[] photos = driverAdapter.getImages();
            if (photos != null && photos.length >= drivers.size()) {
                return true;
            } else {
                // Starts false, so an empty drivers list reaching this branch returns false.
                boolean isValid = false;
                for(DriverInsuranceAdapter.InsuranceItem item: drivers) {
                    boolean hasImages = item.getLeftImage() != null && item.getRightImage() != null;
                    boolean hasInput = item.hasFieldValues();
                    isValid = (hasImages || hasInput);
                    if (!isValid) {
                        break;
                    }
                }
                return isValid;
            }
        }
        return false;
    }

    /**
     * When arguments exist but lack "numVehicles", getInt returns 0 and no default entries are
     * added.
     */
    public int getNumVehicles() {
        int result = 1;
        Bundle args = getArguments();
        if (args != null) {
            result = args.getInt("numVehicles");
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        super.onCreateView(inflater, root, savedInstanceState);
        final View result = inflater.inflate(LayoutRes.incident_insurance_section, root, false);

        driversList = (RecyclerView) result.findViewById(ViewIds.incident_drivers_list);
        // set up the RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        driversList.setLayoutManager(layoutManager);

        setupToolbar(result);

        // On first creation one empty entry is made per vehicle; on recreation the stored entries
        // are kept and resized.
        if (drivers == null || driverAdapter == null) {
            drivers = new ArrayList<>();
            addDefaultDrivers();
        } else {
            // Get number of vehicles
            int numVehicles = getNumVehicles();
            // Difference between the number of vehicles and drivers
            int diff = numVehicles - drivers.size();
            // Match the list of drivers to the number of vehicles
            if (diff < 0) {
                // Drop drivers beyond the number of vehicles
                drivers = new ArrayList<>(drivers.subList(0, numVehicles));
            } else if (diff > 0) {
                // Add diff number of drivers
                for(int i = 0; i < diff; i++) {
                    DriverInsuranceAdapter.InsuranceItem item = new DriverInsuranceAdapter.InsuranceItem(null, null);
                    drivers.add(item);
                }
            }
            // A new adapter is built each time the view is recreated, because onDestroy
            // unregistered the previous one.
            driverAdapter = new DriverInsuranceAdapter(getContext());
            driverAdapter.addItems(drivers);
            driversList.setAdapter(driverAdapter);
            driverAdapter.notifyDataSetChanged();
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Get list of drivers and photo uris
        drivers = new ArrayList<>();
        // Copies the entries from the adapter, so field values entered on screen are kept for the
        // next onCreateView.
        for(DriverInsuranceAdapter.InsuranceItem item : driverAdapter.getDriverItems()) {
            drivers.add(item);
            photoUris = getPhotoUris();
        }
        driverAdapter.unregister();
    }

    @Override
    protected String getScreenName() {
        return "IncidentReportCollisionDetails";
    }
}
