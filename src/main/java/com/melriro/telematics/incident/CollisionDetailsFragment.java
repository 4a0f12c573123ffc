/*
 * Backs the collision section of an incident report. The fragment binds a drivable yes/no pair, a
 * vehicle counter and a diagram of ten per-part damage toggles to one shared CollisionSection, and
 * each click writes its answer straight into that section. onCreateView must run first, because it
 * looks up the views, restores their checked state from the section and records the background
 * color used for snapshots. When the fragment stops, the diagram layout is rendered into a bitmap
 * and its saved URI is stored on the section; if no part is marked, the URI is cleared instead.
 */
package com.melriro.telematics.incident;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.ImageShareHelper;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.incidentdetails.IncidentDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * Incident report section for the collision details.
 */

public class CollisionDetailsFragment extends IncidentReportSectionFragment {
    /**
     * Static, so all instances share it. onCreateView fills it in, and captureView uses it as the
     * fill when the captured view has no background of its own.
     */
    static private int backgroundColor;
    /**
     * The same object is handed to the superclass, so edits made here are seen through the base
     * section.
     */
    protected IncidentDetails.CollisionSection report;
    protected RadioButton drivableNo;
    protected RadioButton drivableYes;

    TextView vehicleLabel;

    /**
     * Maps each vehicle part to its toggle in the diagram. The click listener walks these keys to
     * rebuild damagedParts.
     */
    protected Map<IncidentDetails.CollisionSection.VehiclePart, ToggleButton> damageToggles;

    protected View detailsLayout;

    public CollisionDetailsFragment() {
        this(new IncidentDetails.CollisionSection());
    }

    public CollisionDetailsFragment(IncidentDetails.CollisionSection details) {
        super(details);
        this.report = details;
    }

    /**
     * Renders the view offscreen at its current size. The view's background drawable is painted
     * first, or the shared backgroundColor when there is none, so areas the view leaves unpainted
     * get a solid fill instead of staying transparent. The view must already be laid out, since
     * Bitmap.createBitmap rejects a zero width or height.
     */
    public static Bitmap captureView(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.draw(c);
        } else {
            c.drawColor(backgroundColor);
        }
        view.draw(c);
        return b;
    }

    /**
     * Returns the section to its defaults: drivable unanswered, one vehicle, no damaged parts and
     * no snapshot. It changes only the data, not the views already on screen.
     */
    public void clearReport() {
        report.driveable = null;
        report.vehicleCount = 1;
        report.damagedParts.clear();
        report.photoUri = null;
    }

    public void updateVehicleLabel() {
        // Example: with three vehicles, the label shows 3 in bold followed by the localized
        // vehicles string, rendered through Html.fromHtml.
        String newLabel = String.format("<b>%d</b> %s",
                        report.vehicleCount,
                        getResources().getString(StringResourceIds.collision_details_vehicles));
        vehicleLabel.setText(Html.fromHtml(newLabel));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(LayoutRes.incident_report_collision_details, container, false);
        setupToolbar(view);
        drivableYes = (RadioButton) view.findViewById(ViewIds.incident_collision_drivable_yes);
        drivableNo = (RadioButton) view.findViewById(ViewIds.incident_collision_drivable_no);

        detailsLayout = view.findViewById(ViewIds.incident_collision_details_relative_layout);

        // The drivable answer follows the ID of the clicked radio button
        View.OnClickListener rbListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report.driveable = v.getId() == ViewIds.incident_collision_drivable_yes;
            }
        };
        drivableYes.setOnClickListener(rbListener);

        drivableNo.setOnClickListener(rbListener);

        Boolean driveable = report.driveable;

        // A null answer leaves both buttons unchecked, so an unanswered question shows no choice.
        if (driveable != null) {
            drivableYes.setChecked(driveable.booleanValue());
            drivableNo.setChecked(!driveable.booleanValue());
        }

        Button vehiclesMinusButton = (Button) view.findViewById(ViewIds.incident_collision_vehicles_minus);
        Button vehiclesPlusButton = (Button) view.findViewById(ViewIds.incident_collision_vehicles_plus);

        vehiclesMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                // The plus and minus buttons keep the count between 1 and 10; clicks past either
                // end do nothing.
                if (report.vehicleCount > 1) {
                    report.vehicleCount--;
                    updateVehicleLabel();
                }
            }
        });

        vehiclesPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                if (report.vehicleCount < 10) {
                    report.vehicleCount++;
                    updateVehicleLabel();
                }
            }
        });

        vehicleLabel = (TextView) view.findViewById(ViewIds.incident_collision_vehicle_label);
        updateVehicleLabel();

        damageToggles = new HashMap<>();

        // Collision diagram
        damageToggles.put(IncidentDetails.CollisionSection.VehiclePart.DRIVER_FRONT_BUMPER,
                (ToggleButton) view.findViewById(ViewIds.incident_details_driver_front_bumper));
        damageToggles.put(IncidentDetails.CollisionSection.VehiclePart.DRIVER_FRONT_DOOR,
                (ToggleButton) view.findViewById(ViewIds.incident_details_driver_front_door));
        damageToggles.put(IncidentDetails.CollisionSection.VehiclePart.DRIVER_REAR_DOOR,
                (ToggleButton)view.findViewById(ViewIds.incident_details_driver_rear_door));
        damageToggles.put(IncidentDetails.CollisionSection.VehiclePart.DRIVER_REAR_BUMPER,
                (ToggleButton) view.findViewById(ViewIds.incident_details_driver_rear_bumper));
        damageToggles.put(IncidentDetails.CollisionSection.VehiclePart.FRONT_BUMPER,
                (ToggleButton) view.findViewById(ViewIds.incident_details_front_bumper));
        damageToggles.put(IncidentDetails.CollisionSection.VehiclePart.REAR_BUMPER,
                (ToggleButton) view.findViewById(ViewIds.incident_details_rear_bumper));
        damageToggles.put(IncidentDetails.CollisionSection.VehiclePart.PASSENGER_FRONT_BUMPER,
                (ToggleButton) view.findViewById(ViewIds.incident_passenger_front_bumper));
        damageToggles.put(IncidentDetails.CollisionSection.VehiclePart.PASSENGER_FRONT_DOOR,
                (ToggleButton) view.findViewById(ViewIds.incident_details_passenger_front_door));
        damageToggles.put(IncidentDetails.CollisionSection.VehiclePart.PASSENGER_REAR_DOOR,
                (ToggleButton) view.findViewById(ViewIds.incident_details_passenger_rear_door));
        damageToggles.put(IncidentDetails.CollisionSection.VehiclePart.PASSENGER_REAR_BUMPER,
                (ToggleButton)view.findViewById(ViewIds.incident_details_passenger_rear_bumper));
        // Toggles are checked from the stored parts before the click listener is attached.
        // setChecked does not fire onClick, so this restore does not rewrite damagedParts.
        for(IncidentDetails.CollisionSection.VehiclePart p: report.damagedParts) {
            damageToggles.get(p).setChecked(true);
        }
        View.OnClickListener toggleButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report.damagedParts.clear(); // Rebuilt from the toggle states on each click
                for(IncidentDetails.CollisionSection.VehiclePart p: damageToggles.keySet()) {
                    if (damageToggles.get(p).isChecked()) {
                        report.damagedParts.add(p);
                    }
                }
            }
        };

        for(IncidentDetails.CollisionSection.VehiclePart p: damageToggles.keySet()) {
            damageToggles.get(p).setOnClickListener(toggleButtonClickListener);
        }
        // Read here so that the static captureView has a color ready for the snapshot taken in
        // onStop.
        backgroundColor = getContext().getColor(ColorRes.primary_background);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A snapshot of the collision diagram is only kept when parts are marked as damaged
        if (report.damagedParts.isEmpty()) {
            report.photoUri = null;
        } else {
            // The bitmap is saved through ImageShareHelper under a .jpg file name, and its URI
            // replaces any earlier one. Each stop with damage marked therefore takes a new
            // snapshot of the diagram.
            Bitmap viewImage = captureView(detailsLayout);
            ImageShareHelper sharer = ImageShareHelper.getInstance();
            report.photoUri = sharer.saveBitmapToUri(getContext(), viewImage, "car_collision.jpg");
        }
    }

}
