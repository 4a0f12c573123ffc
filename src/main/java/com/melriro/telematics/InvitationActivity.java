/*
 * Guest-driver invitation screen that acts as the view for an InvitationPresenter. onCreate checks
 * the profile and the saved vehicles, then picks a presenter from the app config: dual or single
 * when vehicles are shown, the no-vehicle one otherwise. It also routes the fragments' Action
 * callbacks to that presenter. View-model LiveData for vehicles and user info is passed to the
 * presenter, which calls back into the show and set methods here. Those methods swap fragments,
 * toggle buttons, report success and show error dialogs. A failed check shows a toast and returns
 * early, leaving the presenter and view model unset.
 */
package com.melriro.telematics;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.guests.InvitesProvider;
import com.melriro.telematics.invitations.DualInvitationPresenter;
import com.melriro.telematics.invitations.InvitationPresenter;
import com.melriro.telematics.invitations.InvitationUserInfoFragment;
import com.melriro.telematics.invitations.InvitationView;
import com.melriro.telematics.invitations.InvitationViewModel;
import com.melriro.telematics.invitations.SingleInvitationNoVehiclePresenter;
import com.melriro.telematics.invitations.SingleInvitationPresenter;
import com.melriro.telematics.invitations.VehicleSelectFragment;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.utils.SmallAlertDialog;
import com.melriro.telematics.utils.ViewUtils;

import java.util.ArrayList;

public class InvitationActivity extends ImsFragmentActivity implements InvitationView {
	/**
	 * Disabled in onCreate; the presenter enables it through setButtonEnabled, and closing the
	 * error dialog enables it again.
	 */
	public Button inviteButton;
	private static final String logTag = InvitationActivity.class.getSimpleName();
	private AppConfig session;
	private UserProfile profile;
	private InvitesProvider invitesProvider;
	private InvitationPresenter presenter;
	private InvitationViewModel viewModel;

	/**
	 * Both fragments are created with the activity and the same instances are reused in every
	 * transaction.
	 */
	private InvitationUserInfoFragment userInfoFragment = new InvitationUserInfoFragment();
	private VehicleSelectFragment vehicleInfoFragment = new VehicleSelectFragment();

	@Override
	public void setButtonEnabled(boolean val) {
		ViewUtils.setEnabled(inviteButton, val);
	}

	/**
	 * Callback given to the fragments so their buttons reach the presenter without the fragments
	 * knowing it.
	 */
	public interface Action {
		void execute();
	}

	@Override
	public void onInvitationSent() {
		Toast.makeText(getBaseContext(), StringResourceIds.invitation_sent, Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void showUserInformation(boolean forceShow) {
		setTitle(StringResourceIds.invite_guest_driver);
		FragmentTransaction xact = getSupportFragmentManager().beginTransaction();

		// forceShow places the user-info fragment in its container; otherwise that fragment is
		// removed.
		if (forceShow) {
			xact.replace(ViewIds.invite_guest_fl_user_information, userInfoFragment);
		} else {
			if (userInfoFragment != null) {
				xact.remove(userInfoFragment);
			}
		}

		xact.commit();
	}

	@Override
	public void showVehicleInformation(boolean retainPos, Bundle args, boolean forceShow) {
		if (!forceShow) {
			setTitle(StringResourceIds.trip_visibility);
		}

		FragmentTransaction xact = getSupportFragmentManager().beginTransaction();

		// With retainPos true and a non-flexible enrollment, forceShow puts the vehicle fragment
		// in its own container. Without forceShow, it takes the user-info container with args and
		// goes on the back stack, so Back returns to the user-info step. In every other case the
		// vehicle fragment is removed.
		if (retainPos && !(profile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE)) {
			if (forceShow && profile.getEnrollmentType() != UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE) {
				xact.replace(ViewIds.invite_guest_fl_vehicle_information, vehicleInfoFragment);
			} else {
				vehicleInfoFragment.setArguments(args);
				xact.replace(ViewIds.invite_guest_fl_user_information, vehicleInfoFragment);
				xact.addToBackStack(null);
			}
		} else {
			if (vehicleInfoFragment != null){
				xact.remove(vehicleInfoFragment);
			}
		}

		xact.commit();
	}

	/**
	 * The user-information step is the part of the form shown with no vehicle step.
	 */
	@Override
	public void setNoVehicleVisible(boolean visible) {
		showUserInformation(visible);
	}

	@Override
	public void setUserInfoVisible(boolean visible) {
		userInfoFragment.setInviteVisible(visible);
	}

	@Override
	public void setUserInfoProgress(boolean isLoading) {
		// The flag is passed to the fragment unchanged as its enabled value.
		userInfoFragment.setInviteEnabled(isLoading);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activity_invite_guest);

		inviteButton = (Button) findViewById(ViewIds.invite_guest_btn_invite);

		String primaryUserId = SessionManager.loadUserId(this);
		Automobiles.Vehicle[] savedv = Automobiles.getInstance().getVehicles();
		session = AppConfig.getInstance(getApplicationContext());
		// Only invitesProvider is set before the checks below, so onDestroy can still use it after
		// an early return.
		profile = SessionManager.getInstance().loadUserProfile(this);

		invitesProvider = new InvitesProvider(this);

		// Each of the three checks shows the same toast and returns without finishing the
		// activity. They cover: no profile; no saved vehicles when the vehicle step is configured
		// for a non-flexible user; and a flexible user who is not primary.
		if (profile == null) {
			Toast.makeText(getBaseContext(), getString(StringResourceIds.error_guest_invitation), Toast.LENGTH_LONG).show();
			return;
		}

		// check vehicle for primary user
		if ((savedv == null || savedv.length == 0) && session.isGuestInviteVehiclesShown() && profile.getEnrollmentType() != UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE) {
			Toast.makeText(getBaseContext(), getString(StringResourceIds.error_guest_invitation), Toast.LENGTH_LONG).show();
			return;
		}

		// check enrollment type for flex users
		if (profile != null && profile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE && !profile.isUserPrimary()) {
			Toast.makeText(getBaseContext(), getString(StringResourceIds.error_guest_invitation), Toast.LENGTH_LONG).show();
			return;
		}

		ArrayList<Automobiles.Vehicle> ownedVehicles = new ArrayList<>();

		// Keeps only the vehicles owned by the primary user id.
		if (savedv != null) {
			for (int i = 0; i < savedv.length; i++) {
				if (savedv[i].isOwnedBy(primaryUserId)) {
					ownedVehicles.add(savedv[i]);
				}
			}
		}

		// Two-screen config selects the dual presenter, otherwise the single one; without vehicle
		// display the no-vehicle presenter is used.
		if (session.isGuestInviteVehiclesShown()) {
			if (session.isTwoScreenInvitationsShown()) {
				presenter = new DualInvitationPresenter(new InvitesProvider(getBaseContext()), this, session);
			} else {
				presenter = new SingleInvitationPresenter(new InvitesProvider(getBaseContext()), this, session);
			}
			// In the vehicle flows the user-info button leads to the confirmation step and the
			// vehicle fragment sends. In the no-vehicle flow the user-info button sends directly.
			userInfoFragment.listener = noVehicleAction;

			if (vehicleInfoFragment != null) {
				vehicleInfoFragment.setInvitationListener(sendInviteAction);
			}
		} else {
			presenter = new SingleInvitationNoVehiclePresenter(new InvitesProvider(getBaseContext()), this, session);
			userInfoFragment.listener = sendInviteAction;
		}

		// The presenter observes the activity lifecycle so it can react to its lifecycle events.
		getLifecycle().addObserver(presenter);

		// Scoped to this activity, so the view model and its LiveData survive configuration
		// changes.
		viewModel = ViewModelProviders.of(this).get(InvitationViewModel.class);

		viewModel.getVehicles().observe(this, vehicles -> {
			presenter.onVehiclesChanged(vehicles);
		});

		viewModel.getUserInfo().observe(this, user -> {
			presenter.onUserInfoChanged(user);
		});

		// Stays disabled until the presenter reports enough data through setButtonEnabled.
		ViewUtils.setEnabled(inviteButton, false);
		inviteButton.setOnClickListener(v -> presenter.sendInvite(getBaseContext(), session.getEnrollmentType()));
	}

	@Override
	protected void onDestroy() {
		// Cancels requests made through this activity's provider; each presenter was given its own
		// provider instance.
		invitesProvider.cancelRequests();
		super.onDestroy();
	}

	private Action noVehicleAction = new Action() {
		@Override
		public void execute() {
			presenter.showConfirmation(getBaseContext());
		}
	};

	private Action sendInviteAction = new Action() {
		@Override
		public void execute() {
			presenter.sendInvite(getBaseContext(), session.getEnrollmentType());
		}
	};

	@Override
	public void setVehicleInfoProgress(boolean inProgress) {
		vehicleInfoFragment.setInviteButtonEnabled(inProgress);
	}

	@Override
	public void setInviteButtonVisible(boolean visible) {
		inviteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected String getScreenName() {
		return "InviteGuestDriver";
	}

	@Override
	public void setVehicleInfoVisible(boolean visible) {
		vehicleInfoFragment.setInviteButtonVisible(visible);
	}

	@Override
	public void showInviteError(int httpStatusCode, String errorMessageKey, String errorMessage) {
		Log.e(logTag, "onError: " + errorMessage);

		Bundle args = new Bundle();

		// Error keys are compared with string resources. Already invited gives a fixed title and
		// message. A primary user or a secondary user elsewhere gives the ineligible title with
		// the server's message. An existing own secondary gives the family-driver title with the
		// server's message. Any other key, including null, gives the generic message with no
		// title.
		if (errorMessageKey != null && errorMessageKey.equals(getString(StringResourceIds.invited_user_already_invited_key))) {
			args.putString("title", getString(StringResourceIds.user_already_invited_title));
			args.putString("message", getString(StringResourceIds.user_already_invited));
		} else if ((errorMessageKey != null && errorMessageKey.equals(getString(StringResourceIds.invited_user_is_primary_key))) ||
				(errorMessageKey != null && errorMessageKey.equals(getString(StringResourceIds.invited_user_is_secondary_elsewhere_key)))) {
			args.putString("title", getString(StringResourceIds.user_ineligible_title));
			args.putString("message", errorMessage);
		} else if (errorMessageKey != null && errorMessageKey.equals(getString(StringResourceIds.invited_user_is_already_own_secondary_key))) {
			args.putString("title", getString(StringResourceIds.existing_family_driver_title));
			args.putString("message", errorMessage);
		} else {
			args.putString("message", getString(StringResourceIds.error_guest_invitation));
		}

		args.putString("positive", getString(StringResourceIds.button_OK));
		SmallAlertDialog resetDialog = new SmallAlertDialog();
		resetDialog.setArguments(args);
		resetDialog.show(getSupportFragmentManager(), null);

		// OK and cancel both enable the invite button again; the negative choice does nothing.
		resetDialog.setListener(new SmallAlertDialog.DialogListener() {
			@Override
			public void onNegative() {

			}

			@Override
			public void onPositive() {
				resetInviteButton();
			}

			@Override
			public void onCancel() {
				resetInviteButton();
			}
		});
	}

	private void resetInviteButton() {
		// inviteButton is only assigned in onCreate, so it is checked before use.
		if (inviteButton != null) {
			ViewUtils.setEnabled(inviteButton, true);
		}
	}
}
