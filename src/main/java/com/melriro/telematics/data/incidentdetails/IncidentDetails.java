/*
 * Holds the sections of an incident report in a fixed order: date, time and location, collision,
 * injuries, photos, then insurance. Each section pairs a fragment that collects input with methods
 * to test for data, clear it, and write its part of the report. appendContent adds HTML to a
 * shared StringBuilder and photo URIs to a shared list, so passing the same builder and list
 * through every section in list order produces one combined report. hasDetails reports whether any
 * section has input.
 */
package com.melriro.telematics.data.incidentdetails;

import android.content.res.Resources;
import android.net.Uri;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.incident.CollisionDetailsFragment;
import com.melriro.telematics.incident.InsuranceDetailsFragment;
import com.melriro.telematics.incident.DriverInsuranceAdapter;
import com.melriro.telematics.incident.IncidentDateLocationSection;
import com.melriro.telematics.incident.IncidentPhotosFragment;
import com.melriro.telematics.incident.IncidentReportSectionFragment;
import com.melriro.telematics.incident.InjuriesFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Simple domain class that stores the sections of the incident reporting flow
 */
public class IncidentDetails {

    /**
     * Arrays.asList gives a fixed-size list, so sections can be read and reordered in place but
     * not added or removed; this order is the report order.
     */
    protected List<Section> sections = Arrays.asList(new Section[] {
        new DateTimeSection(),
        new CollisionSection(),
        new InjuriesSection(),
        new PhotosSection(),
        new InsuranceSection()
    });

    public List<Section> getSections() {
        return sections;
    };

    /**
     * Result is true once any section has data. After the first such section, the short-circuit
     * "||" skips later hasData calls; with no data in any section the result is false.
     */
    public boolean hasDetails() {
        boolean result = false;

        for (Section section : sections) {
            if (result || section.hasData()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Contract for every section: getTitleRes names the string resource used as its heading.
     * appendContent may add HTML to sb and URIs to the photo list, and either may be left
     * untouched.
     */
    public static abstract class Section {
        public abstract boolean hasData();
        public abstract int getTitleRes();
        public abstract IncidentReportSectionFragment getDetails();
        public abstract void reset();
        public abstract void appendContent(Resources resources, StringBuilder sb, ArrayList<Uri> photos);
    }

    public static class PhotosSection extends Section {

        /**
         * The fragment receives this section, and the URIs copied in appendContent are read from
         * this fragment.
         */
        IncidentPhotosFragment photos = new IncidentPhotosFragment(this);

        public boolean hasData() { return photos.hasPhotos(); }

        @Override
        public int getTitleRes() {
            return StringResourceIds.photos_title;
        }

        public IncidentReportSectionFragment getDetails() { return photos; }

        public void reset() {
            photos.clearPhotos();
        }

        /**
         * Adds no HTML; photos reach the report only through the shared list. A null or empty URI
         * list adds nothing.
         */
        public void appendContent(Resources res, StringBuilder sb, ArrayList<Uri> photos2) {
            if (photos != null && photos.photoUris != null && photos.photoUris.size() > 0) {
                for (Uri photo : photos.photoUris) {
                    photos2.add(photo);
                }
            }
        }
    }

    public static class DateTimeSection extends Section {
        IncidentDateLocationSection dateTimeLocation = new IncidentDateLocationSection(this);

        public boolean hasData() { return dateTimeLocation.hasDateOrLocation(); }

        @Override
        public int getTitleRes() {
            return StringResourceIds.date_time_location_title;
        }

        public IncidentReportSectionFragment getDetails() { return dateTimeLocation; }

        public void reset() {
            dateTimeLocation.clear();
        }

        public void appendContent(Resources res, StringBuilder sb, ArrayList<Uri> photos) {
            // Body text goes into a separate buffer so the heading is written only when a date or
            // a non-empty location produced output. For example, with only a location set, the
            // output is the heading followed by one paragraph holding the location.
            StringBuilder html = new StringBuilder();

            if (dateTimeLocation.calendar != null) {
                // Long date with short time, formatted in the default locale.
                DateFormat format = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.LONG, java.text.DateFormat.SHORT);
                html.append("<p>");
                html.append(format.format(dateTimeLocation.calendar.getTime()));
                html.append("</p>");
            }

            if (dateTimeLocation.location != null && !dateTimeLocation.location.isEmpty()) {
                html.append("<p>");
                html.append(dateTimeLocation.location);
                html.append("</p>");
            }

            if (html.length() > 0) {
                sb.append("<h3>");
                sb.append(res.getString(getTitleRes()));
                sb.append(":</h3>");
                sb.append(html);
            }

            // The photo is added even when no text was written for this section.
            if (dateTimeLocation.photoUri != null) {
                photos.add(dateTimeLocation.photoUri);
            }
        }
    }

    public static class CollisionSection extends Section {
        CollisionDetailsFragment details = new CollisionDetailsFragment(this);

        public static enum VehiclePart {
            DRIVER_FRONT_BUMPER,
            DRIVER_FRONT_DOOR,
            DRIVER_REAR_DOOR,
            DRIVER_REAR_BUMPER,
            FRONT_BUMPER,
            REAR_BUMPER,
            PASSENGER_FRONT_BUMPER,
            PASSENGER_FRONT_DOOR,
            PASSENGER_REAR_DOOR,
            PASSENGER_REAR_BUMPER;
        }
        /**
         * Null means the question is unanswered. hasData is true once it is answered or any part
         * is marked damaged.
         */
        public Boolean driveable;
        /**
         * Starts at one vehicle, so the count shown is 1 unless the user changes it.
         */
        public int vehicleCount = 1;
        public ArrayList<VehiclePart> damagedParts = new ArrayList<>();
        public Uri photoUri;

        public boolean hasData() {
            return driveable != null || !damagedParts.isEmpty();
        }

        public int getVehicleCount() { return vehicleCount; }

        @Override
        public int getTitleRes() {
            return StringResourceIds.collision_details;
        }

        public IncidentReportSectionFragment getDetails() {
            return new CollisionDetailsFragment(this);
        }

        public void reset() {
            details.clearReport();
        }

        /**
         * Text is written only when driveable has been answered; damagedParts is not written here.
         * With driveable true and vehicleCount 2, the output is the heading, a paragraph with the
         * localized driveable label and yes, and a paragraph of "2 " plus the vehicles label.
         */
        public void appendContent(Resources res, StringBuilder sb, ArrayList<Uri> photos) {
            if (driveable != null) {
                sb.append("<h3>");
                sb.append(res.getString(getTitleRes()));
                sb.append(":</h3>");

                sb.append("<p>");
                sb.append(res.getString(StringResourceIds.collision_details_driveable));
                sb.append(": ");
                sb.append(res.getString(driveable ? StringResourceIds.yes : StringResourceIds.no));
                sb.append("</p>");

                sb.append("<p>");
                sb.append(vehicleCount);
                sb.append(" ");
                sb.append(res.getString(StringResourceIds.collision_details_vehicles));
                sb.append("</p>");
            }

            if (photoUri != null) {
                photos.add(photoUri);
            }
        }
    }

    public static class InjuriesSection extends Section {
        InjuriesFragment injuries = new InjuriesFragment(this);

        public boolean hasData() { return injuries.hasAnswer(); }

        @Override
        public int getTitleRes() {
            return StringResourceIds.injuries_title;
        }

        public IncidentReportSectionFragment getDetails() { return injuries; }

        public void reset() {
            injuries.clearInputs();
        }

        public void appendContent(Resources res, StringBuilder sb, ArrayList<Uri> photos) {
            // A null answer means unanswered and suppresses the whole section. The description
            // paragraph is added only when the description is non-empty.
            if (injuries.getInjuredAnswer() != null) {
                sb.append("<h3>");
                sb.append(res.getString(getTitleRes()));
                sb.append(":</h3>");

                sb.append("<p>");
                sb.append(res.getString(StringResourceIds.any_injuries));
                sb.append(": ");
                sb.append(res.getString(injuries.getInjuredAnswer() ? StringResourceIds.yes : StringResourceIds.no));
                sb.append("</p>");

                if (!injuries.getDescription().isEmpty()) {
                    sb.append("<p>");
                    sb.append(res.getString(StringResourceIds.injuries_description));
                    sb.append(" ");
                    sb.append(injuries.getDescription());
                    sb.append("</p>");
                }
            }
        }
    }

    public static class InsuranceSection extends Section {
        InsuranceDetailsFragment insuranceDetails = new InsuranceDetailsFragment(this);

        /**
         * Counts as having data only when every driver has photos, not just some.
         */
        public boolean hasData() {
            return insuranceDetails.hasAllDriverPhotos();
        }

        @Override
        public int getTitleRes() {
            return StringResourceIds.insurance_details;
        }

        public IncidentReportSectionFragment getDetails() {
            return insuranceDetails;
        }

        public void reset() {
             insuranceDetails.resetDrivers();
        }

        public void appendContent(Resources res, StringBuilder sb, ArrayList<Uri> photos) {
            // Nothing is written or added until all driver photos exist. Then every photo URI goes
            // to the list, followed by the heading and each driver's field texts.
            if (insuranceDetails != null && insuranceDetails.photoUris != null && hasData()) {
                for (Uri uri : insuranceDetails.photoUris) {
                    photos.add(uri);
                }

                sb.append("<h3>");
                sb.append(res.getString(getTitleRes()));
                sb.append(":</h3>");

                for (DriverInsuranceAdapter.InsuranceItem item : insuranceDetails.getDrivers()) {
                    List<String> fts = item.getFieldTexts();
                    // A driver with no field texts gets no heading and no lines. For driver 1 with
                    // texts "a" and "b", the output is "<h5>1: </h5>a<br/>b<br/>".
                    if (fts.size() > 0) {
                        sb.append("<h5>");
                        sb.append(item.getDriverNumber());
                        sb.append(": ");
                        sb.append("</h5>");
                    }

                    for (String fieldText : fts) {
                        sb.append(fieldText);
                        sb.append("<br/>");
                    }
                }
            }
        }
    }
}
