/*
 * Edits the public part of a user profile: onCreate reads the serialized profile from the
 * arguments, and onCreateView inflates the layout, fills the driver-type spinner, binds the text
 * fields, wires the public switch, copies profile values into the views and attaches validation
 * watchers. onActivityCreated requires the host activity to implement OnProfileSaveDataListener
 * and keeps it as the save target. When the host calls isValid through Validatable, the checked
 * fields are validated, every view value is written back into the same profile object, and that
 * object is handed to the listener with the PUBLIC section.
 */
package com.melriro.telematics.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.utils.TextHelper;
import com.melriro.telematics.view.utilities.ImsSpinner;
import com.melriro.telematics.view.utilities.SpinnerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class EditPublicProfileFragment extends BaseFragment implements EditProfileActivity.Validatable {
    /**
     * Set in onCreate from the arguments and mutated in place by isValid before being passed to
     * the listener.
     */
    private UserProfile profile;
    private EditText bioEditText;
    private EditText cityEditText;
    private EditText stateEditText;
    private EditText facebookEditText;
    private ImsSpinner driverTypeSpinner;
    private OnProfileSaveDataListener saveDataListener;
    /**
     * Its checked state decides whether the spinner and every field in editTexts are enabled, and
     * it is saved as the profile's sharing flag.
     */
    SwitchCompat publicSwitch;
    /**
     * Built in bindViews so the switch can enable or disable all four text fields together.
     */
    private List<EditText> editTexts;

    /**
     * Re-checks the field after every edit, so an error appears while the user types rather than
     * only on save.
     */
    private void addValidationWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showValidationError(editText, s);
            }
        });
    }

    /**
     * Copies profile values into the views, leaving a view untouched when its value is null. The
     * spinner is selected by enum ordinal, so the driver_types array must list entries in enum
     * order; for example, ordinal 2 selects the third item, and isValid maps position 2 back to
     * values()[2].
     */
    private void populateFields() {
        if (profile.getDriverType() != null) {
            int pos = profile.getDriverType().ordinal();
            if (pos >= 0) {
                driverTypeSpinner.setSelection(pos);
            }
        }
        if (profile.getSelfDescription() != null) {
            bioEditText.setText(profile.getSelfDescription());
        }
        if (profile.getCity() != null) {
            cityEditText.setText(profile.getCity());
        }
        if (profile.getSubdivision() != null) {
            stateEditText.setText(profile.getSubdivision());
        }
        if (profile.getFacebookInfo() != null) {
            facebookEditText.setText(profile.getFacebookInfo());
        }
    }

    @Override
    protected String getScreenName() {
        return "EditPublicProfile";
    }

    /**
     * The profile travels in the arguments bundle under "USER_PROFILE", so it survives fragment
     * recreation; onCreate reads it back with the same key.
     */
    public static EditPublicProfileFragment newInstance(UserProfile profile) {
        EditPublicProfileFragment fragment = new EditPublicProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable("USER_PROFILE", profile);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * All four fields go into editTexts for enabling and disabling, but isInputValid checks only
     * the bio, city and state fields.
     */
    private void bindViews(View v) {
        bioEditText = (EditText) v.findViewById(ViewIds.bio_et);
        cityEditText = (EditText) v.findViewById(ViewIds.city_et);
        stateEditText = (EditText) v.findViewById(ViewIds.state_et);
        facebookEditText = (EditText) v.findViewById(ViewIds.facebook_et);
        editTexts = new ArrayList<EditText>();
        editTexts.add(bioEditText);
        editTexts.add(cityEditText);
        editTexts.add(stateEditText);
        editTexts.add(facebookEditText);

    }

    private void showValidationError(EditText editText, Editable s) {
        if (!TextHelper.isValidText(s)) {
            editText.setError(getString(StringResourceIds.edit_profile_invalid));
        }
    }

    /**
     * Evaluates all three checks without stopping early and returns false if any one fails.
     */
    private boolean isInputValid() {
        boolean isValid = TextHelper.isValidText(bioEditText.getText());
        if (!TextHelper.isValidText(cityEditText.getText())) {
            isValid = false;
        }
        if (!TextHelper.isValidText(stateEditText.getText())) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns false without touching the profile when input fails. Otherwise it overwrites every
     * editable field, the sharing flag and the driver type, then notifies the listener, which
     * onActivityCreated has already set.
     */
    @Override
    public boolean isValid() {
        if (!isInputValid()) {
            return false;
        }

        profile.setSelfDescription(bioEditText.getText().toString());
        profile.setCity(cityEditText.getText().toString());
        profile.setSubdivision(stateEditText.getText().toString());
        profile.setFacebookInfo(facebookEditText.getText().toString());
        profile.setShareUserProfile(publicSwitch.isChecked());

        // The spinner position indexes the enum directly, relying on the same item order that
        // populateFields uses.
        profile.setDriverType(UserProfile.DRIVER_TYPE_ENUM.values()[driverTypeSpinner.getSelectedItemPosition()]);

        if (saveDataListener != null) {
            saveDataListener.saveProfileData(profile,
                OnProfileSaveDataListener.ProfileSection.PUBLIC);
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fails fast, so after this point saveDataListener is never null while the fragment is
        // attached.
        if (!(getHostActivity() instanceof OnProfileSaveDataListener)) {
            throw new IllegalStateException("Activity should implements OnProfileSaveDataListener interface");
        } else {
            this.saveDataListener = (OnProfileSaveDataListener) getHostActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; without them getArguments returns null and
        // this line throws.
        profile = (UserProfile) getArguments().getSerializable("USER_PROFILE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View v = inflater.inflate(LayoutRes.fragment_edit_profile_public, container, false);
        driverTypeSpinner = v.findViewById(ViewIds.driver_type_spinner);
        String[] types = getResources().getStringArray(ArrayResourceIds.driver_types);
        ArrayAdapter<String> typesAdapter = new SpinnerArrayAdapter<String>(
                getHostActivity(), types);
        typesAdapter.setDropDownViewResource(LayoutRes.spinner_dropdown_item);
        driverTypeSpinner.setAdapter(typesAdapter);
        bindViews(v);
        publicSwitch = (SwitchCompat) v.findViewById(ViewIds.switch_button);
        // setChecked below fires this listener only when the state actually changes, which is why
        // the enabled state is also applied explicitly after it.
        publicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                driverTypeSpinner.setEnabled(isChecked);
                for (EditText et : editTexts) {
                    et.setEnabled(isChecked);
                }
            }
        });
        // Must run after bindViews and the spinner adapter are set, since it writes into those
        // views.
        populateFields();
        if (profile != null) {
            boolean shareUserProfile = profile.isShareUserProfile();

            // If the profile's flag equals the switch's current state, no change event fires, so
            // the loop below sets the enabled state directly.
            publicSwitch.setChecked(shareUserProfile);
            driverTypeSpinner.setEnabled(shareUserProfile);
            for (EditText et : editTexts) {
                et.setEnabled(shareUserProfile);
            }
        }
        // Watchers are added after populateFields so that filling in the initial text does not
        // trigger afterTextChanged and show errors before the user edits anything.
        addValidationWatcher(cityEditText);
        addValidationWatcher(stateEditText);
        addValidationWatcher(bioEditText);
        addValidationWatcher(cityEditText);

        return v;
    }
}
