package com.melriro.telematics.invites;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.ReloadCallback;
import com.melriro.telematics.awards.DashboardFragment;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.guests.Invite;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.guests.InvitesProvider;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.setup.StringResourceIds;

/**
 * One invite row of the dashboard: who invited whom to what, and the buttons that answer it. A
 * received pending invite can be accepted or declined, a sent one cancelled; an invite already
 * accepted opens on a tap. The answer is sent to the portal, then the presenter (when the row's
 * binder set one), the host's reload callback and the adapter are told.
 */
public class InviteViewHolder extends RecyclerView.ViewHolder implements InviteRow {
    /**
     * Set while an accept is on its way, so ApiClient hands back the portal's error text.
     */
    public static boolean acceptClicked = false;

    private final DashboardFragment.GuestInvitesAdapter adapter;
    private final Context context;
    private final TextView messageView;
    private final Button acceptButton;
    private final Button declineButton;
    private ReloadCallback callback;
    private InviteActionListener presenter;

    public InviteViewHolder(View view, DashboardFragment.GuestInvitesAdapter adapter, Context context) {
        super(view);
        this.adapter = adapter;
        this.context = context;
        messageView = (TextView) view.findViewById(ViewIds.message);
        acceptButton = (Button) view.findViewById(ViewIds.btn_accept);
        declineButton = (Button) view.findViewById(ViewIds.btn_decline);
    }

    public void setCallback(ReloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Set by the row's binder before bind; a row bound without a binder has none.
     */
    public void setPresenter(InviteActionListener presenter) {
        this.presenter = presenter;
    }

    public void bind(final Invite invite) {
        if (presenter != null) {
            presenter.bindView(this);
        }
        final boolean leaderboard = invite.resolveInviteType(context) == Invite.InviteType.LEADERBOARD;
        boolean sent = invite.fromUser != null && invite.fromUser.getUserId() != null
                && invite.fromUser.getUserId().equals(SessionManager.loadUserId(context));
        String what = leaderboard ? invite.leaderboardName : (invite.vehicle != null ? invite.vehicle.getName() : "");

        itemView.setOnClickListener(null);
        if ("ACCEPTED".equals(invite.status)) {
            messageView.setText(context.getString(leaderboard ? StringResourceIds.lb_invite_accepted : StringResourceIds.invite_accepted, what));
            acceptButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);
            itemView.setOnClickListener(v -> {
                if (presenter != null) {
                    presenter.onViewed();
                }
            });
        } else if (sent) {
            messageView.setText(context.getString(leaderboard ? StringResourceIds.lb_invite_pending_sent : StringResourceIds.invite_pending_sent,
                    nameOf(invite.toUser), what));
            acceptButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.VISIBLE);
            declineButton.setText(StringResourceIds.cancel_invite);
            declineButton.setOnClickListener(v -> answer(invite, "CANCELLED", leaderboard));
        } else {
            messageView.setText(context.getString(leaderboard ? StringResourceIds.lb_invite_pending_received : StringResourceIds.invite_pending_received,
                    nameOf(invite.fromUser), what));
            acceptButton.setVisibility(View.VISIBLE);
            declineButton.setVisibility(View.VISIBLE);
            declineButton.setText(StringResourceIds.decline);
            acceptButton.setOnClickListener(v -> {
                // A leaderboard invite needs the driver on the leaderboards first: the dashboard
                // stores whether the driver has joined them.
                if (leaderboard && presenter != null
                        && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isOptIn", false)) {
                    presenter.onJoin();
                } else {
                    acceptClicked = true;
                    answer(invite, "ACCEPTED", leaderboard);
                }
            });
            declineButton.setOnClickListener(v -> answer(invite, "DECLINED", leaderboard));
        }
    }

    private static String nameOf(UserProfile user) {
        return user != null ? user.buildDisplayLabel(true) : "";
    }

    /**
     * Sends the answer; the buttons stay disabled until the portal replies.
     */
    private void answer(final Invite invite, final String status, final boolean leaderboard) {
        acceptButton.setEnabled(false);
        declineButton.setEnabled(false);
        new InvitesProvider(context).answerInvite(invite.invitationId, status, new ProviderRequest.ProviderCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                acceptClicked = false;
                if (presenter != null) {
                    if ("ACCEPTED".equals(status)) {
                        presenter.onAccepted();
                    } else if ("DECLINED".equals(status)) {
                        presenter.onDeclined();
                    } else {
                        presenter.onCancel();
                    }
                }
                if (callback != null) {
                    callback.onReload(!leaderboard);
                }
                if ("ACCEPTED".equals(status)) {
                    adapter.onInviteStateChanged(true);
                } else {
                    adapter.onInvitesChanged();
                }
            }

            @Override
            public void onError(int statusCode, String errorCode, String errorMessage) {
                acceptClicked = false;
                acceptButton.setEnabled(true);
                declineButton.setEnabled(true);
                Toast.makeText(context, context.getString(StringResourceIds.error_guest_invitation), Toast.LENGTH_LONG).show();
            }
        });
    }
}
