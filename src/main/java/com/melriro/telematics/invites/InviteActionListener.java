package com.melriro.telematics.invites;

/**
 * Reacts to what the driver does with one invite row. bindView runs when the row is bound; the
 * other calls come after the portal took the answer, except onJoin (the driver must first join
 * the leaderboards) and onViewed (a tap on an invite already answered).
 */
public interface InviteActionListener {
    void onJoin();

    void onAccepted();

    void onCancel();

    void onDeclined();

    void onViewed();

    void bindView(InviteRow view);
}
