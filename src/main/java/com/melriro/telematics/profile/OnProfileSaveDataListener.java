package com.melriro.telematics.profile;

import java.io.File;

/**
 * Implemented by the host of the profile edit pages. Each page hands over its part of the profile
 * when it passes validation, and the basic page reports the avatar the user picked or removed.
 */
public interface OnProfileSaveDataListener {

    /**
     * The part of the profile a page edits.
     */
    enum ProfileSection {
        BASIC,
        PUBLIC
    }

    void saveProfileData(UserProfile profile, ProfileSection section);

    /**
     * image is the newly cropped photo, or null when none was picked; avatarRemoved is true when
     * the user removed the current photo.
     */
    void onAvatarChanged(File image, boolean avatarRemoved);
}
