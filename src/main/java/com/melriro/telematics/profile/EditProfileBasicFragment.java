/*
 * Edits the signed-in user's basic profile fields and avatar inside EditProfileActivity. That
 * activity supplies the profile through newInstance and must implement OnProfileSaveDataListener.
 * Text watchers flag invalid names as the user types. When the host calls isValid, the fields are
 * checked; on success they are copied into the same profile object and handed, with the avatar
 * change, to the listener. The avatar passes through a chain of activity results: a viewer
 * (request 10), a picker (0) and a cropper (1). The chosen file is held in tempImageFile and a
 * removal in avatarRemoved until save. When a resource flag allows, a background task fills the
 * vehicle spinner.
 */
package com.melriro.telematics.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.utils.ImageUtils;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.TextHelper;
import com.melriro.telematics.view.utilities.ImsSpinner;
import com.melriro.telematics.view.utilities.SpinnerArrayAdapter;
import com.melriro.telematics.views.EditAvatarImageView;
import com.melriro.utility.android.PreferenceHelper;

import shared.core.util.StringUtils;

import java.io.File;

public class EditProfileBasicFragment extends BaseFragment implements EditProfileActivity.Validatable {
    private static final String TAG = EditProfileBasicFragment.class.getSimpleName();

    protected EditText firstNameEdit;
    protected EditText lastNameEdit;
    protected EditText displayNameEdit;
    protected EditText emailEdit;
    private TextInputLayout displayNameLayout;
    private EditText postalCodeEdit;
    private Button whatIsButton;
    private ImsSpinner vehicleSpinner;
    private ProgressBar progressBar;
    private EditAvatarImageView avatarView;
    private File tempImageFile;
    private boolean avatarRemoved;
    private UserProfile userProfile;
    private OnProfileSaveDataListener listener;

    /**
     * Runs validateField after every change. That method only sets an error, when the text fails
     * TextHelper.isValidText. The watcher is attached to the first, last and display name fields.
     */
    private void addValidationWatcher(final EditText editText) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                validateField(editText, s);
            }
        };
        editText.addTextChangedListener(watcher);
    }

    private void bindViews(View parent) {
        whatIsButton = parent.findViewById(ViewIds.info_what_is_btn);
        vehicleSpinner = (ImsSpinner) parent.findViewById(ViewIds.vehicle_spinner);
        progressBar = parent.findViewById(ViewIds.progress_bar_edit);
        firstNameEdit = parent.findViewById(ViewIds.first_name_et);
        lastNameEdit = parent.findViewById(ViewIds.last_name_et);
        emailEdit = parent.findViewById(ViewIds.email_et);
        displayNameLayout = parent.findViewById(ViewIds.display_name_container);
        displayNameEdit = parent.findViewById(ViewIds.display_name_et);
        // The hint switches to the required wording when the user has opted in, matching
        // validateInputs, which then rejects an empty display name.
        displayNameLayout.setHint(getActivity().getString(!isOptedIn() ? StringResourceIds.edit_profile_dn : StringResourceIds.edit_profile_dn_required));
        postalCodeEdit = parent.findViewById(ViewIds.postal_code_et);
        avatarView = parent.findViewById(ViewIds.profile_photo);
        avatarView.setBackgroundResource(DrawableResources.custom_avatar_circle);
        // Hiding the postal code also hides its info button; saveProfile still reads and saves the
        // field.
        if (AppConfig.getInstance(getContext()).isPostalCodeHidden()) {
            postalCodeEdit.setVisibility(View.GONE);
            whatIsButton.setVisibility(View.GONE);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer opens only when there is an avatar to show: an image picked in this
                // session, or a non-empty server avatar not removed here. A picked file takes
                // precedence over the server one. Otherwise a tap goes straight to the picker.
                if ((!avatarRemoved && userProfile != null && userProfile.getAvatar() != null && userProfile.getAvatar().length() > 0) || tempImageFile != null) {
                    Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                    Log.i("avatarlog", "Intent created to open camera");
                    if (tempImageFile != null) {
                        intent.putExtra("IMAGE_URL", tempImageFile.getPath());
                    } else {
                        intent.putExtra("IMAGE_URL", userProfile.getAvatar());
                    }
                    startActivityForResult(intent, 10);
                } else {
                    Log.i("avatarlog", "Edit Photo Activity gonna be started");
                    openPhotoChooser();
                }
            }
        });

        addValidationWatcher(firstNameEdit);
        addValidationWatcher(lastNameEdit);
        addValidationWatcher(displayNameEdit);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment EditProfileBasicFragment.
     */
    public static EditProfileBasicFragment newInstance(UserProfile userProfile) {
        // The profile goes into the arguments so onCreate can read it back; creating the fragment
        // without this factory leaves no USER_PROFILE argument.
        EditProfileBasicFragment fragment = new EditProfileBasicFragment();
        Bundle args = new Bundle();
        args.putSerializable("USER_PROFILE", userProfile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "EditProfile";
    }

    /**
     * Reads the "isOptIn" flag from the default shared preferences, which is false when unset.
     */
    private boolean isOptedIn() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("isOptIn", false);
    }

    private void populateFields(UserProfile mUserProfile) {
        firstNameEdit.setText(mUserProfile.getFirstName());
        lastNameEdit.setText(mUserProfile.getLastName());
        displayNameEdit.setText(userProfile.getDisplayName());
        emailEdit.setText(mUserProfile.getEmail());
        postalCodeEdit.setText(mUserProfile.getPostalcode());
        avatarView.bindAvatar(getActivity(), mUserProfile);
    }

    private void saveProfile() {
        // Updates the profile read from the arguments in place, first resetting its user id from
        // the session.
        userProfile.setUserId(SessionManager.loadUserId(getActivity()));
        userProfile.setFirstName(firstNameEdit.getText().toString().trim());
        userProfile.setLastName(lastNameEdit.getText().toString().trim());
        userProfile.setEmail(emailEdit.getText().toString().trim());
        // Stores "useInitals" as true when the typed display name matches the profile's computed
        // initials ignoring case, for example "jd" against "JD", and false otherwise. The typed
        // name is saved either way.
        if (displayNameEdit.getText().toString().trim().equalsIgnoreCase(userProfile.computeInitials(getContext())))
            PreferenceHelper.putBoolean(getContext(), "useInitals", true);
        else
            PreferenceHelper.putBoolean(getContext(), "useInitals", false);
        userProfile.setPublicDisplayName((displayNameEdit.getText().toString().trim()));
        userProfile.setPostalcode(postalCodeEdit.getText().toString().trim());
        // The listener is only set in onActivityCreated, so without it the edits stay in the local
        // profile. The profile data is sent before the avatar change, which carries the current
        // tempImageFile and avatarRemoved.
        if (listener != null) {
            listener.saveProfileData(userProfile, OnProfileSaveDataListener.ProfileSection.BASIC);
            listener.onAvatarChanged(tempImageFile, avatarRemoved);
        }
    }

    /**
     * The spinner and progress bar are shown only when the enable_primary_vehicle flag is on;
     * otherwise both keep their layout visibility.
     */
    private void loadPrimaryVehicles() {
        if (getResources().getBoolean(FeatureFlags.enable_primary_vehicle)) {
            progressBar.setVisibility(View.VISIBLE);
            vehicleSpinner.setVisibility(View.VISIBLE);
            new VehiclesLoadTask().execute();
        }
    }

    private class VehiclesLoadTask extends CoroutineAsync<Void, Void, Automobiles> {
        @Override
        public Automobiles doInBackground(Void... args) {
            try {
                // fetch the user's vehicles
                Activity activity = getActivity();
                if (activity == null) {
                    return null;
                }
                ApiRequest.ApiRequestBuilder builder = new VehicleRequest.Builder();
                builder.setUserId(SessionManager.loadUserId(activity.getApplicationContext()));
                return ((VehicleRequest.Builder) builder).build(activity.getApplicationContext())
                        .loadVehicles(activity.getApplicationContext());
            } catch (NetworkException e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(Automobiles result) {
            // Skips all view updates once detached. Otherwise the progress bar is hidden whether
            // or not vehicles loaded.
            if (getActivity() == null) {
                return;
            }
            if (result != null) {
                ArrayAdapter adapter = new SpinnerArrayAdapter<>(getActivity(), result.getVehicleOptions());
                adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                vehicleSpinner.setAdapter(adapter);
                // if only one vehicle, select the vehicle and disable the Spinner
                if (result.getVehicleOptions().length == 1) {
                    // With exactly one option, it is selected and the spinner is locked and dimmed
                    // to 70% opacity; with several options, the user picks.
                    vehicleSpinner.setSelection(0);
                    vehicleSpinner.setEnabled(false);
                    vehicleSpinner.setAlpha(0.7f);
                }
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The chosen image comes back to onActivityResult under request 0.
     */
    private void openPhotoChooser() {
        Intent pickIntent = ImageUtils.createImagePickerIntent(getActivity(),
                getString(StringResourceIds.action_sheet_description));
        startActivityForResult(pickIntent, 0);
    }

    private void validateField(EditText fieldView, Editable editable) {
        // Leaves any existing error in place when the text is valid.
        if (!TextHelper.isValidText(editable)) {
            fieldView.setError(getString(StringResourceIds.edit_profile_invalid));
        }
    }

    @Override
    public boolean isValid() {
        if (validateInputs()) {
            saveProfile();
            return true;
        }

        showRequiredErrors();
        return false;
    }


    /**
     * The field is cleared even when deletion fails, so the file is no longer tracked; a failure
     * is only logged.
     */
    public void deleteTempImage() {
        if (tempImageFile != null) {
            Boolean bDeleted = tempImageFile.delete();
            if (!bDeleted) {
                Log.w(TAG, "Failed to delete temporary mUserProfile image " + tempImageFile);
            }
            tempImageFile = null;
        }
    }

    /**
     * Null text, or text that StringUtils.isEmpty reports as empty, counts as empty.
     */
    public boolean isEmpty2(EditText editText) {
        return editText.getText() == null || StringUtils.isEmpty(editText.getText().toString());
    }

    /**
     * First and last name are marked required only when telematics is disabled, mirroring
     * validateInputs; an empty email is marked in every case. Invalid-text errors are not set
     * here.
     */
    protected void showRequiredErrors() {
        if (ProfileSettingsHelper.getInstance().isTelematicsDisabled(getContext())) {
            if (isEmpty2(firstNameEdit))
                firstNameEdit.setError(getString(StringResourceIds.edit_profile_req));
            if (isEmpty2(lastNameEdit))
                lastNameEdit.setError(getString(StringResourceIds.edit_profile_req));
        }
        if (isEmpty2(emailEdit))
            emailEdit.setError(getString(StringResourceIds.edit_profile_req));
    }

    protected boolean validateInputs() {
        // An empty email fails, and with telematics disabled an empty first or last name also
        // fails. Only when these pass are the names and display name checked with
        // TextHelper.isValidText. An opted-in user must also give a display name, which is the
        // only error this method sets itself.
        boolean rules = true;
        // check if email is empty
        if (isEmpty2(emailEdit))
            rules = false;

        // first/last name are required when telematics is disabled
        if (ProfileSettingsHelper.getInstance().isTelematicsDisabled(getContext()) &&
                (!rules || isEmpty2(firstNameEdit) || isEmpty2(lastNameEdit)))
            rules = false;

        // chechk that rules is ok and is correct
        if (rules && firstNameEdit != null && !TextHelper.isValidText(firstNameEdit.getText()))
            return false;
        if (rules && lastNameEdit != null && !TextHelper.isValidText(lastNameEdit.getText()))
            return false;
        if (rules && displayNameEdit != null && !TextHelper.isValidText(displayNameEdit.getText()))
            return false;
        if (rules && displayNameEdit != null && isOptedIn()) {
            if (isEmpty2(displayNameEdit)) {
                displayNameEdit.setError(getString(StringResourceIds.display_name_required));
                return false;
            }
        }
        return rules;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // check Activity interface implementation
        if (getActivity() instanceof OnProfileSaveDataListener) {
            listener = (OnProfileSaveDataListener) getActivity();
        } else {
            throw new IllegalStateException("Activity should implements OnProfileSaveDataListener interface");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The picker's result intent is passed whole to EditPhotoActivity, which answers under
            // request 1.
            case 0: // get presented from chooser
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(getActivity(), EditPhotoActivity.class);
                    intent.putExtra("BITMAP_INTENT", data);
                    startActivityForResult(intent, 1);
                }
                break;
            case 1: // Get presented by EditPhoto activity
                // RESULT_OK carries the cropped image URI. Its path becomes the pending avatar and
                // cancels an earlier removal. A result code of 1 instead shows the too-large error
                // with EditPhotoActivity.maxImageSize divided by 1000, so a limit of 2,000,000 is
                // shown as 2000.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getParcelableExtra("CROPPED_URI");
                    avatarRemoved = false;

                    // Use image file.
                    tempImageFile = new File(uri.getPath());
                    avatarView.setAvatarFromFile(uri.getPath());
                } else if (resultCode == 1) {
                    ((EditProfileActivity) getActivity()).showError(getString(
                            StringResourceIds.edit_profile_picture_too_large,
                            Long.valueOf(EditPhotoActivity.maxImageSize / 1000L)));
                }
                break;
            case 10:
                // result 1 picks a new photo, result 2 removes the current one
                if (resultCode == 1) {
                    openPhotoChooser();
                } else if (resultCode == 2) {
                    // Removal drops any picked file and shows the empty avatar, so saveProfile
                    // then reports avatarRemoved as true with a null file.
                    avatarRemoved = true;
                    deleteTempImage();
                    avatarView.bindAvatar(getActivity(), null);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment being built by newInstance; without arguments, getArguments() is
        // null and this line throws.
        userProfile = (UserProfile) getArguments().getSerializable("USER_PROFILE");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View parent = inflater.inflate(LayoutRes.fragment_edit_profile_basic, container, false);
        // bindViews must run before loadPrimaryVehicles and populateFields, because both use the
        // views it looks up.
        bindViews(parent);
        loadPrimaryVehicles();
        whatIsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast ties the info button to EditProfileActivity, whose showError is reused
                // to display the help text with the app name inserted.
                EditProfileActivity parent = (EditProfileActivity) getActivity();
                parent.showError(getString(StringResourceIds.edit_profile_what_title) +
                        "\n" + getString(StringResourceIds.edit_profile_what_desc,
                        getString(StringResourceIds.app_name)));
            }
        });

        populateFields(userProfile);

        return parent;
    }
}
