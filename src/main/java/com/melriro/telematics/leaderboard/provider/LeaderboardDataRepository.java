package com.melriro.telematics.leaderboard.provider;

import com.melriro.telematics.profile.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * What the user has chosen so far while creating a personal leaderboard or adding drivers to one:
 * the selected drivers, and the name and image typed on the create page. The screens of that flow
 * share one instance through their host; each selection change is sent to the observers as a
 * {@link SelectionEvent}.
 */
public class LeaderboardDataRepository extends Observable {

    private final List<UserProfile> selectedDrivers = new ArrayList<>();
    private String leaderboardName;
    private File imageFile;

    public int getDriverCount() {
        return selectedDrivers.size();
    }

    public UserProfile getDriver(int index) {
        return selectedDrivers.get(index);
    }

    public List<UserProfile> getSelectedDrivers() {
        return selectedDrivers;
    }

    /**
     * A driver already selected (by user id) is not added twice.
     */
    public void addDriver(UserProfile profile) {
        if (!selectedDrivers.contains(profile)) {
            selectedDrivers.add(profile);
            notifySelection(profile, true);
        }
    }

    public void removeDriver(UserProfile profile) {
        if (selectedDrivers.remove(profile)) {
            notifySelection(profile, false);
        }
    }

    public void removeDriverAt(int index) {
        notifySelection(selectedDrivers.remove(index), false);
    }

    public String getLeaderboardName() {
        return leaderboardName;
    }

    public void setLeaderboardName(String leaderboardName) {
        this.leaderboardName = leaderboardName;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    private void notifySelection(UserProfile profile, boolean selected) {
        setChanged();
        notifyObservers(new SelectionEvent(profile, selected));
    }

    /**
     * A driver was selected or deselected.
     */
    public static class SelectionEvent {
        private final UserProfile profile;
        private final boolean selected;

        SelectionEvent(UserProfile profile, boolean selected) {
            this.profile = profile;
            this.selected = selected;
        }

        public UserProfile getProfile() {
            return profile;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /**
     * Implemented by the activity that hosts the screens of the flow.
     */
    public interface LeaderboardDataRepositoryProvider {
        LeaderboardDataRepository getLeaderboardDataRepository();
    }
}
