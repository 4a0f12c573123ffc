package com.melriro.telematics.invites;

/**
 * The view of one invite row, as its InviteActionListener sees it.
 */
public interface InviteRow {
}
