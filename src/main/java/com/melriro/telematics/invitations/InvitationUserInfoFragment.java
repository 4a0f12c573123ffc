/*
 * Collects the invitee's first name, last name, phone and email, and publishes them as one
 * InvitationUserInfo to the activity-scoped InvitationViewModel after edits. Phone text is matched
 * against a regular expression from a string resource, and email against Patterns.EMAIL_ADDRESS.
 * Each result is stored as a flag in the info object and shown through an icon. The view model
 * must be obtained in onAttach, before onCreateView installs the watchers that use it. The invite
 * button and the Done or Send key on the email field call the externally set listener.
 */
package com.melriro.telematics.invitations;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputLayout;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.InvitationActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.utils.ViewUtils;
import com.melriro.telematics.view.utilities.UiUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InvitationUserInfoFragment extends Fragment implements TextWatcher {

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText phoneField;
    private EditText emailField;
    private ImageView phoneValidIcon;
    private ImageView emailValidIcon;
    private Button inviteButton;

    private TextInputLayout phoneLayout;
    /**
     * These hold the last validation results so afterTextChanged can copy them into userInfo. Both
     * start false until text is typed.
     */
    private boolean phoneValid = false;
    private boolean emailValid = false;
    /**
     * One instance is changed and re-sent on every edit, so observers receive the same object each
     * time.
     */
    private InvitationUserInfo userInfo = new InvitationUserInfo();
    private InvitationViewModel presenter;
    /**
     * Holds the visibility requested before the view exists. onCreateView applies it, so
     * setInviteVisible can be called early.
     */
    private int buttonVisibility = View.GONE;

    /**
     * Set by the host. The email editor action calls it without a null check, so it must be set
     * before the user can press Done or Send.
     */
    public InvitationActivity.Action listener;

    private void pushUserInfo() {
        presenter.getUserInfo().setValue(userInfo);
    }

    public void setInviteEnabled(boolean enabled) {
        // Before onCreateView the button is null and the call is dropped. The button starts
        // disabled once it is created.
        if (inviteButton != null) ViewUtils.setEnabled(inviteButton, enabled);
    }

    public void setInviteVisible(boolean visible) {
        buttonVisibility = visible ? View.VISIBLE : View.GONE;
        if (inviteButton != null) inviteButton.setVisibility(buttonVisibility);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, so other fragments of the same activity get the same view
            // model instance. If getActivity returns null, presenter stays null.
            presenter = ViewModelProviders.of(activity).get(InvitationViewModel.class);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppConfig appConfig = AppConfig.getInstance(getContext());

        View view = inflater.inflate(LayoutRes.view_invitation_user_information, container, false);
        phoneLayout = view.findViewById(ViewIds.holder_invite_guest_et_mobile_phone_number);
        firstNameField = view.findViewById(ViewIds.invite_guest_et_first_name);
        lastNameField = view.findViewById(ViewIds.invite_guest_et_last_name);
        phoneField = view.findViewById(ViewIds.invite_guest_et_mobile_phone_number);
        emailField = view.findViewById(ViewIds.invite_guest_et_email_address);
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_SEND:
                        listener.execute();
                        break;

                    default:
                }

                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

        phoneValidIcon = view.findViewById(ViewIds.phone_valid_icon);
        emailValidIcon = view.findViewById(ViewIds.email_valid_icon);
        TextView indicatesRequiredField = view.findViewById(ViewIds.indicates_required_fields);

        // Both name fields share this fragment's afterTextChanged, which rereads both names on any
        // edit.
        firstNameField.addTextChangedListener(this);
        lastNameField.addTextChangedListener(this);
        phoneField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the phone field is hidden, phoneValid stays false. The presenters check it
                // only when the phone field is shown.
                if (appConfig.isGuestInvitePhoneNumberShown()) {
                    phoneValidIcon.setVisibility(View.VISIBLE);
                    // The pattern is compiled from the string resource on each keystroke.
                    // matches() needs the whole text to fit, not just a part of it.
                    Pattern phoneNumberPattern = Pattern.compile(getString(StringResourceIds.phone_regexp));
                    Matcher phoneMatcher = phoneNumberPattern.matcher(s);
                    phoneValid = phoneMatcher.matches();
                    UiUtils.setPasswordIconOnImage(phoneValid, phoneValidIcon);
                    userInfo.setPhoneValid(phoneValid);
                    presenter.getUserInfo().setValue(userInfo);
                }

            }

            public void afterTextChanged(Editable s) {
                // The raw number is stored even when invalid; its validity travels separately
                // through the phoneValid flag.
                userInfo.setPhoneNumber(s.toString());
                userInfo.setPhoneValid(phoneValid);
                presenter.getUserInfo().setValue(userInfo);
                pushUserInfo();
            }

        });
        emailField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailValidIcon.setVisibility(View.VISIBLE);
                emailValid = Patterns.EMAIL_ADDRESS.matcher(s).matches();
                UiUtils.setPasswordIconOnImage(emailValid, emailValidIcon);
                userInfo.setEmailValid(emailValid);
                presenter.getUserInfo().setValue(userInfo);
            }

            public void afterTextChanged(Editable s) {
                userInfo.setEmail(s.toString());
                presenter.getUserInfo().setValue(userInfo);
                pushUserInfo();
            }
        });
        inviteButton = view.findViewById(ViewIds.user_information_btn_invite);
        ViewUtils.setEnabled(inviteButton, false);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View it) {
                if (listener != null) listener.execute();
            }
        });
        // Hiding the layout removes the phone input entirely when the config does not show it.
        if (!appConfig.isGuestInvitePhoneNumberShown()) {
            phoneLayout.setVisibility(View.GONE);
        }

        // Applies any visibility set through setInviteVisible before the view was created.
        inviteButton.setVisibility(buttonVisibility);
        return view;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable text) {
        // Reads both fields on any name change, so userInfo always holds the current pair.
        userInfo.setFirstName(firstNameField.getText().toString());
        userInfo.setLastName(lastNameField.getText().toString());
        pushUserInfo();
    }

}
