package com.melriro.telematics;

/**
 * Told by an invite row after an invite was accepted, declined or cancelled, so the host can
 * reload what the answer changed.
 */
public interface ReloadCallback {
    /**
     * @param guestDriversAction true when the invite was a guest-driver invite (the guest list
     *                           changed), false for any other invite
     */
    void onReload(boolean guestDriversAction);
}
