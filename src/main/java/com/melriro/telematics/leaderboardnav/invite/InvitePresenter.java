/*
 * Handles user actions on a leaderboard invite row. Joining routes to the leaderboard list screen
 * through the app's screen router. Accepting the invite, or viewing one whose status is ACCEPTED,
 * starts PersonalLeaderboardActivity for that invite's leaderboard. Cancel and decline do nothing.
 * setInvite must be called first, because bindView and the personal-leaderboard path both read the
 * stored invite.
 */
package com.melriro.telematics.leaderboardnav.invite;

import android.content.Context;
import android.content.Intent;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.guests.Invite;
import com.melriro.telematics.invites.InviteActionListener;
import com.melriro.telematics.invites.InviteRow;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.leaderboard.view.personal.PersonalLeaderboardActivity;

import java.util.Objects;

public class InvitePresenter implements InviteActionListener {

    private final Context context;
    private Invite invite;

    public InvitePresenter(Context context) {
        this.context = context;
    }

    private void openLeaderboard() {
        AppConfig.getInstance(context).getScreenRouter().navigateToScreen(context, ViewIds.screen_leaderboard, null);
    }

    private void openPersonalLeaderboard() {
        Intent intent = new Intent(context, PersonalLeaderboardActivity.class);
        // The activity receives the leaderboard under the "PERSONAL_LEADERBOARD" extra. It is
        // built from the invite's leaderboard id and name, with the third constructor argument
        // left null.
        intent.putExtra("PERSONAL_LEADERBOARD", new PersonalLeaderboard(invite.leaderboardId, invite.leaderboardName, null));
        // This flag lets startActivity work when the context is not an activity; Android rejects a
        // start from a non-activity context without FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onJoin() {
        // navigate to leaderboard list
        openLeaderboard();
    }

    @Override
    public void onAccepted() {
        // navigate to the leaderboard details
        openPersonalLeaderboard();
    }

    @Override
    public void onCancel() {
        // do nothing
    }

    public void setInvite(Invite invite){
        this.invite = invite;
    }

    @Override
    public void onDeclined() {
        //do nothing
    }

    @Override
    public void bindView(InviteRow view) {
        // Throws a NullPointerException with this message when no invite has been set. The row
        // view itself is not used.
        Objects.requireNonNull(invite, "data must be set before the view is attached");
    }

    @Override
    public void onViewed() {
        // Only the exact, case-sensitive status "ACCEPTED" opens the details. A null invite is
        // ignored here instead of failing as it does in bindView.
        if(invite != null && "ACCEPTED".equals(invite.status)){
            openPersonalLeaderboard();
        }
    }
}
