/*
 * Holds the logbook trip filter: on/off selections for user profiles (keyed by user id), vehicles
 * and trip purposes, an alert-only flag, an optional start and end date, and a sort order. Callers
 * fill the maps through addProfiles, selectVehicles/setVehicles and the positional set*Selections
 * methods. The filter is then read back as key lists for querying (get*Labels), as display strings
 * (getSummaryItems, getSummary) or as a default check (isDefault). The maps are LinkedHashMaps, so
 * positional selection lists are matched against their insertion order. The whole state travels
 * between screens as a Parcelable, written and read in one fixed field order.
 */
package com.melriro.telematics.logbook.filter.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.data.Automobiles.Vehicle;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.trips.TripPurpose;

import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LogbookFilter implements Parcelable {
    /**
     * The sort used by a new filter and by reset; getSummaryItems leaves it out of the summary,
     * and isDefault requires it.
     */
    public static final SortOrder DEFAULT_SORT = SortOrder.NEW_TO_OLD;
    /**
     * Profile objects keyed by user id. addProfiles keeps this map in step with selectedProfiles,
     * so every selected id can be resolved to a name in collectSelectedNames.
     */
    private LinkedHashMap<String, UserProfile> profilesById = new LinkedHashMap<String, UserProfile>();
    private LinkedHashMap<String, Boolean> selectedProfiles = new LinkedHashMap<String, Boolean>();
    private LinkedHashMap<Vehicle, Boolean> selectedVehicles = new LinkedHashMap<Vehicle, Boolean>();
    private LinkedHashMap<TripPurpose, Boolean> selectedPurposes = new LinkedHashMap<TripPurpose, Boolean>();
    private boolean alertOnly = false;
    private Date startDate;
    private Date endDate;
    private SortOrder sortOrder;

    /**
     * Each constant carries a "field;direction" string that toString returns. The ordinal also
     * indexes the logbook_sort string array in getSummaryItems, is the spinner position on the
     * filter screen and is the value the parcel stores, so reordering the constants changes all
     * three.
     */
    public enum SortOrder {
        NEW_TO_OLD("local_startdate;desc"),
        OLD_TO_NEW("local_startdate;asc"),
        LONG_TO_SHORT("km_of_driving;desc"),
        SHORT_TO_LONG("km_of_driving;asc"),
        HIGH_TO_LOW("trip_score;desc"),
        LOW_TO_HIGH("trip_score;asc");

        private String label;

        SortOrder(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public LogbookFilter() {
        // A new filter starts with both purposes unselected and no profiles or vehicles, whereas
        // reset selects every purpose.
        selectedPurposes.put(TripPurpose.PERSONAL, false);
        selectedPurposes.put(TripPurpose.BUSINESS, false);
        sortOrder = DEFAULT_SORT;
    }

    // This updates the hash with the selections
    private <T> void setSelections(Map<T, Boolean> hash, List<Boolean> selectionList, boolean selectAll) {
        // Values are assigned from selectionList by position, following the map's iteration order,
        // so the list must hold at least as many items as the map. Extra items are ignored. A null
        // list stores false for every entry, selectAll stores true for every entry, and in both
        // cases the index never advances.
        int index = 0;
        for (Map.Entry<T, Boolean> entry: hash.entrySet()){
            if (selectionList == null) {
                entry.setValue(selectAll);
            } else {
                if (selectAll) {
                    entry.setValue(true);
                } else {
                    entry.setValue(selectionList.get(index++));
                }
            }
        }
    }

    private void clearSelectedProfiles() {
        setSelections(selectedProfiles, null, false);
    }

    private void clearSelectedVehicles() {
        setSelections(selectedVehicles, null, false);
    }

    /**
     * Turns each selected entry into its query key. Profile entries are already user-id strings,
     * vehicles give their vehicle id and purposes give their enum name. Keys of any other type are
     * skipped.
     */
    private <T> List<String> collectSelectedKeys(Context context, Map<T, Boolean> hash) {
        List<String> keys = new LinkedList<String>();
        for (Map.Entry<T, Boolean> entry: hash.entrySet()) {
            if (entry.getValue()) {
                if (entry.getKey() instanceof String) {
                    keys.add((String) entry.getKey());
                } else if (entry.getKey() instanceof Vehicle) {
                    keys.add(((Vehicle) entry.getKey()).getVehicleId());
                } else if (entry.getKey() instanceof TripPurpose) {
                    keys.add(((TripPurpose) entry.getKey()).name());
                }
            }
        }
        return keys;
    }

    /**
     * Walks the map like collectSelectedKeys but produces display names. A profile whose full name
     * is blank after trimming falls back to its display label.
     */
    private <T> List<String> collectSelectedNames(Context context, Map<T, Boolean> hash) {
        List<String> names = new LinkedList<String>();
        for (Map.Entry<T, Boolean> entry: hash.entrySet()) {
            if (entry.getValue()) {
                if (entry.getKey() instanceof String) {
                    // profiles
                    String fullname = profilesById.get(entry.getKey()).getFullName();
                    if (fullname.trim().isEmpty()) {
                        fullname = profilesById.get(entry.getKey()).getDisplayLabel();
                    }
                    names.add(fullname);
                } else if (entry.getKey() instanceof Vehicle) {
                    // vehicles
                    names.add(((Vehicle) entry.getKey()).getName());
                } else if (entry.getKey() instanceof TripPurpose) {
                    // tripPurpose
                    names.add(((TripPurpose) entry.getKey()).getLocalizedName(context));
                }
            }
        }
        return names;
    }

    /**
     * True when no entry is false, so an empty map also counts as all selected.
     */
    private <T> boolean allSelected(Map<T, Boolean> hash) {
        List<String> names = new LinkedList<String>();
        for (Map.Entry<T, Boolean> entry: hash.entrySet()) {
            if (!entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    // This updates the hash with the flags
    private <T> void setFlags(Map<T, Boolean> hash, List<T> flags, boolean select) {
        for (T flag: flags) {
            hash.put(flag, select);
        }
    }

    /**
     * Adds or replaces each profile under its user id with the given selection state. A repeated
     * id overwrites both the profile and its state but keeps its original position in the order.
     */
    public void addProfiles(List<UserProfile> profiles, Boolean checked) {
        for (UserProfile profile: profiles) {
            profilesById.put(profile.getUserId(), profile);
            selectedProfiles.put(profile.getUserId(), checked);
        }
    }

    public void setEndDate(Date date) {
        endDate = date;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setStartDate(Date date) {
        startDate = date;
    }

    public void selectVehicles(List<Vehicle> vehicleProfiles) {
        setFlags(selectedVehicles, vehicleProfiles, true);
    }

    public void setVehicles(List<Vehicle> vehicleProfiles, boolean select) {
        setFlags(selectedVehicles, vehicleProfiles, select);
    }

    public void setProfileSelections(List<Boolean> selections) {
        setSelections(selectedProfiles, selections, false);
    }

    public void setPurposeSelections(List<Boolean> selections) {
        setSelections(selectedPurposes, selections, false);
    }

    public void setVehicleSelections(List<Boolean> selections) {
        setSelections(selectedVehicles, selections, false);
    }

    /**
     * Only values change, and the profile and vehicle maps keep their keys. Afterwards every
     * profile and vehicle is unselected, every purpose is selected, both dates are cleared, the
     * sort is the default and the alert flag is off.
     */
    public void reset() {
        startDate=null;
        endDate=null;
        sortOrder = DEFAULT_SORT;
        clearSelectedProfiles();
        clearSelectedVehicles();
        selectAllPurposes();
        clearAlert();
    }

    public void clearAlert() {
        alertOnly = false;
    }

    public void selectAllPurposes(){
        setSelections(selectedPurposes, null, true);
    }

    public boolean isAlert(){
        return this.alertOnly;
    }

    /**
     * Returns the selected user ids, or null rather than an empty list when none is selected.
     */
    public List<String> getProfileLabels(Context context) {
        if (selectedProfiles != null) {
            List<String> labels = collectSelectedKeys(context, selectedProfiles);
            if (!labels.isEmpty()) {
                return labels;
            }
        }
        return null;
    }

    /**
     * Unlike the other label getters, this one also returns null when every purpose is selected.
     * Example with the two seeded purposes: PERSONAL on and BUSINESS off gives ["PERSONAL"]; with
     * both on the size is 2, which is not below 2, so the result is null.
     */
    public List<String> getPurposeLabels(Context context) {
        if (selectedPurposes != null) {
            List<String> labels = collectSelectedKeys(context, selectedPurposes);
            if (!labels.isEmpty() && labels.size() < selectedPurposes.size()) {
                return labels;
            }
        }
        return null;
    }

    public List<String> getVehicleLabels(Context context) {
        if (selectedVehicles != null) {
            List<String> labels = collectSelectedKeys(context, selectedVehicles);
            if (!labels.isEmpty()) {
                return labels;
            }
        }
        return null;
    }

    /**
     * Returns the live map, not a copy, so changes the caller makes show up in this filter; the
     * other map getters behave the same way.
     */
    public Map<String, Boolean> getSelectedProfiles() {
        return selectedProfiles;
    }

    public Map<String, UserProfile> getProfiles() {
        return profilesById;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Builds the summary in a fixed order: profile names, vehicle names, the date range, purpose
     * names, then the sort label. A selection group contributes only when fewer than all of its
     * entries are selected. Example: with 3 profiles of which 2 are selected, both names are
     * added; with all 3 selected, none are.
     */
    public LinkedList<String> getSummaryItems(Context context) {
        LinkedList<String> elements = new LinkedList<String>();

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());

        if (selectedProfiles != null) {
            List<String> names = collectSelectedNames(context, selectedProfiles);
            if (names.size() < selectedProfiles.size()) {
                // Add all the names if we have fewer than the total of profiles on the summary list
                elements.addAll(names);
            }
        }

        if (selectedVehicles != null) {
            List<String> names = collectSelectedNames(context, selectedVehicles);
            if (names.size() < selectedVehicles.size()) {
                // Add all the names if we have fewer than the total of vehicles on the summary list
                elements.addAll(names);
            }
        }

        // With both dates set the item is "start - end". With only one date set, the after-date or
        // before-date resource string is used as a format pattern around the formatted date. With
        // no dates, nothing is added.
        if (startDate != null) {
            if (endDate != null) {
                elements.add(String.format("%s - %s", dateFormat.format(startDate), dateFormat.format(endDate)));
            } else {
                elements.add(String.format(context.getString(StringResourceIds.filter_after_date), dateFormat.format(startDate)));
            }
        } else {
            if (endDate != null) {
                elements.add(String.format(context.getString(StringResourceIds.filter_before_date), dateFormat.format(endDate)));
            }
        }

        if (selectedPurposes != null) {
            List<String> purposes = collectSelectedNames(context, selectedPurposes);
            if (purposes.size() < selectedPurposes.size()) {
                // Add all the purposes only if we have fewer than the total on the summary list
                elements.addAll(purposes);
            }
        }

        if (sortOrder != DEFAULT_SORT) {
            // The label is taken from the logbook_sort array at the sort order's ordinal, so that
            // array must list its entries in SortOrder's declaration order.
            elements.add(context.getResources().getStringArray(ArrayResourceIds.logbook_sort)[sortOrder.ordinal()]);
        }

        return elements;
    }

    /**
     * Joins the summary items with " - " and then cuts the three characters of the trailing
     * separator. Example: items "A" and "B" build "A - B - ", which is returned as "A - B"; no
     * items give an empty string.
     */
    public String getSummary(Context context) {
        StringBuilder summary = new StringBuilder();
        LinkedList<String> elements = getSummaryItems(context);

        for (String element : elements) {
            summary = summary.append(element).append(" - ");
        }

        if(summary.length() > 0) {
            return summary.substring(0, summary.length() - 3);
        } else {
            return summary.toString();
        }
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Map<TripPurpose, Boolean> getPurposes() {
        return selectedPurposes;
    }

    public Map<Vehicle, Boolean> getVehicles() {
        return selectedVehicles;
    }

    /**
     * Vehicles count as default when none is selected, an empty map included. Profiles and
     * purposes count as default when all are selected. Both dates must also be unset and the sort
     * must be the default.
     */
    public boolean isDefault(){
        boolean filterVehiclesAreSelected = true;
        if (!selectedVehicles.isEmpty()) {
            for (Boolean vehicleSelected : selectedVehicles.values()) {
                filterVehiclesAreSelected &= !vehicleSelected;
            }
        }

        return allSelected(selectedProfiles) && filterVehiclesAreSelected && allSelected(selectedPurposes)
                && getStartDate() == null && getEndDate() == null && sortOrder == DEFAULT_SORT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(profilesById);
        dest.writeSerializable(selectedProfiles);
        dest.writeSerializable(selectedVehicles);

        long date = startDate != null ? startDate.getTime() : -1;
        dest.writeLong(date);
        date = endDate != null ? endDate.getTime() : -1;
        dest.writeLong(date);

        dest.writeSerializable(selectedPurposes);
        dest.writeInt(sortOrder == null?-1:sortOrder.ordinal());
        dest.writeByte((byte) (alertOnly ? 1:0));
    }

    public void setAlertOnly(boolean flag) {
        alertOnly = flag;
    }

    protected LogbookFilter(Parcel in) {
        profilesById = (LinkedHashMap<String, UserProfile>) in.readSerializable();
        selectedProfiles = (LinkedHashMap<String, Boolean>) in.readSerializable();
        selectedVehicles = (LinkedHashMap<Vehicle, Boolean>) in.readSerializable();
        // -1 is read back as no date, matching the write side, so a date stored as exactly -1 ms
        // also comes back as null.
        long dateInLong = in.readLong();
        startDate = dateInLong == -1 ? null : new Date(dateInLong);
        dateInLong = in.readLong();
        endDate = dateInLong == -1 ? null : new Date(dateInLong);
        selectedPurposes = (LinkedHashMap<TripPurpose, Boolean>) in.readSerializable();
        int ord = in.readInt();
        // The ordinal indexes SortOrder.values(), so it decodes correctly only while the constants
        // keep the order they had when the parcel was written.
        sortOrder = ord == -1 ? null : SortOrder.values()[ord];
        alertOnly = in.readByte() != 0;
    }

    public static final Creator<LogbookFilter> CREATOR = new Creator<LogbookFilter>() {
        @Override
        public LogbookFilter createFromParcel(Parcel in) {
            return new LogbookFilter(in);
        }

        @Override
        public LogbookFilter[] newArray(int size) {
            return new LogbookFilter[size];
        }
    };
}
