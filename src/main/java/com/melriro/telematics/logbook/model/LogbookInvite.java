/*
 * Wraps one Invite as a row of the logbook list; its view type, 2, picks the invitation holder for
 * that row.
 */
package com.melriro.telematics.logbook.model;

import com.melriro.telematics.data.guests.Invite;

/**
 * An invitation row.
 */
public class LogbookInvite implements LogbookEntry {
    private final Invite invite;

    public LogbookInvite(Invite invite) {
        this.invite = invite;
    }

    public Invite getInvite() {
        return invite;
    }

    @Override
    public int getViewType() {
        return 2;
    }
}
