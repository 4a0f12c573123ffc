/*
 * Shows the incident photo section as a ListView of two-tile photo rows backed by
 * IncidentPhotoAdapter, with a footer that adds rows up to five. photoSlots lives in the fragment
 * rather than the view, so onCreateView builds a new adapter on the same list when the view is
 * recreated. onDestroy copies the adapter's slots back, saves the photos as shareable Uris in
 * photoUris, and unregisters the adapter's receiver. getBitmaps, getPhotoUris and hasPhotos give
 * the report access to the collected photos.
 */
package com.melriro.telematics.incident;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melriro.telematics.ImageShareHelper;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.incidentdetails.IncidentDetails;

import java.util.ArrayList;

public class IncidentPhotosFragment extends IncidentReportSectionFragment {

    // Footer for incident photo
    private View footerView;
    // Dynamic list of photo
    private ListView photoList;
    /**
     * Filled in onDestroy so the photos remain available once the view is gone.
     */
    public ArrayList<Uri> photoUris;
    // Photo slots
    ArrayList<IncidentPhotoAdapter.PhotoSlot> photoSlots;
    // Adapter for the photo slots
    private IncidentPhotoAdapter photoAdapter;

    // Add slot
    private void addSlot() {
        // Caps the list at five rows; updateSlots runs before the redraw because the adapter
        // counts rows from its own array. For example, going from 4 rows to 5 adds the row and
        // then hides the footer.
        if (photoSlots.size() < 5) {
            // add photo
            IncidentPhotoAdapter.PhotoSlot photoSlot = new IncidentPhotoAdapter.PhotoSlot(null, null);
            photoSlots.add(photoSlot);
            photoAdapter.updateSlots(photoSlots);
            photoAdapter.notifyDataSetChanged();
            if (photoSlots.size() >= 5) {
                hideFooter();
            }
        } else {
            // No photos can be added
            hideFooter();
        }
    }

    /**
     * footerView is null until onCreateView has run.
     */
    private void hideFooter() {
        if (footerView != null) {
            footerView.setOnClickListener(null);
            footerView.setVisibility(View.GONE);
        }
    }

    public IncidentPhotosFragment() {
    }

    public IncidentPhotosFragment(IncidentDetails.Section section) {
        super(section);
    }

    /**
     * Adds the first row; onCreateView then calls addSlot, so a new fragment starts with two empty
     * rows.
     */
    private void initAdapter() {
        IncidentPhotoAdapter.PhotoSlot firstSlot = new IncidentPhotoAdapter.PhotoSlot(null, null);
        photoSlots.add(firstSlot);
        photoAdapter = new IncidentPhotoAdapter(getContext(), LayoutRes.incident_photos_section_item, ViewIds.incident_photo_left_name, photoSlots);
        photoList.setAdapter(photoAdapter);
    }

    public void clearPhotos() {
        photoAdapter.clear();
    }
    public Bitmap[] getBitmaps() {
        return photoAdapter.getBitmaps();
    }

    /**
     * Files are named incident_photo_0.jpg, incident_photo_1.jpg and so on, in getBitmaps order
     * (right then left per row).
     */
    public ArrayList<Uri> getPhotoUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        // Retrieve and return photos taken
        if (photoAdapter.getBitmaps() != null) {
            ImageShareHelper helper = ImageShareHelper.getInstance();
            int i = 0;
            for(Bitmap bitmap : photoAdapter.getBitmaps()) {
                // Save a shareable Uri for the photo for easy access later
                Uri uri = helper.saveBitmapToUri(getContext().getApplicationContext(), bitmap, "incident_photo_" + i + ".jpg");
                uris.add(uri);
                i++;
            }
        }
        return uris;
    }

    /**
     * Returns false before the first onCreateView, while there is no adapter yet.
     */
    public boolean hasPhotos() {
        if (photoAdapter != null) {
            final Bitmap[] photos = photoAdapter.getBitmaps();
            if (photos != null && photos.length > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        final View result = layoutInflater.inflate(LayoutRes.incident_photos_section, viewGroup, false);

        photoList = (ListView) result.findViewById(ViewIds.incident_photo_list);

        setupToolbar(result);

        final LayoutInflater inflater = layoutInflater;
        // Add photo
        final View footer = inflater.inflate(LayoutRes.view_incident_photos_footer, null);
        footerView = footer;
        final LinearLayout addLo = (LinearLayout) footer.findViewById(ViewIds.incident_photo_footer_lo);
        addLo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSlot();
            }
        });

        // The footer is added before an adapter is set, which ListView requires on older platform
        // versions.
        photoList.addFooterView(footer);

        // On first creation the list and adapter are built; on recreation the stored rows are
        // reused.
        if (photoSlots == null || photoAdapter == null) {
            photoSlots = new ArrayList<>();
            initAdapter();
            // Add slot
            addSlot();
        } else {
            // A new adapter, and with it a new receiver, is needed because onDestroy unregistered
            // the previous one.
            photoAdapter = new IncidentPhotoAdapter(getContext(), LayoutRes.incident_photos_section_item, ViewIds.incident_photo_left_name, photoSlots);
            photoList.setAdapter(photoAdapter);
            photoAdapter.updateSlots(photoSlots);
            if (photoSlots.size() >= 5) {
                hideFooter();
            }
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photoSlots = new ArrayList<>();
        // Copies the adapter's slot array back into a new list, so the rows and their photos
        // survive until the view is created again.
        for(IncidentPhotoAdapter.PhotoSlot slot : photoAdapter.slots) {
            // Keep a list of photo slots for added photos
            photoSlots.add(slot);
            // Get Uris of photos
            photoUris = getPhotoUris();
        }
        // Releases the receiver registered by the adapter's constructor.
        photoAdapter.unregister();
    }
}
