package com.melriro.telematics.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.melriro.telematics.authentication.onboarding.activation.CredentialsValidation;

/**
 * What an account activation collects on its way: the activation id (policy number, phone number,
 * email or login, as the activation method says) and code, or a promotion code; then the new
 * sign-in (username or email, password) and display name. Parcelable, so the onboarding screens
 * can hand it on in a Bundle.
 */
public class AccountActivationInfo implements Parcelable {
    private String activationId;
    private String activationCode;
    /**
     * True for the policy owner's activation, whose id takes the policy-number form.
     */
    private boolean activationStage;
    private String code;
    private String username;
    private String password;
    private String email;
    private String displayName;
    private String phoneIdentifier;
    private boolean accepted;
    private int validationResult = -1;

    public AccountActivationInfo() {
    }

    /**
     * A promotion code, for self-activation.
     */
    public AccountActivationInfo(String code) {
        this.code = code;
    }

    public AccountActivationInfo(String activationId, String activationCode, boolean activationStage) {
        this.activationId = activationId;
        this.activationCode = activationCode;
        this.activationStage = activationStage;
    }

    protected AccountActivationInfo(Parcel in) {
        activationId = in.readString();
        activationCode = in.readString();
        activationStage = in.readInt() != 0;
        code = in.readString();
        username = in.readString();
        password = in.readString();
        email = in.readString();
        displayName = in.readString();
        phoneIdentifier = in.readString();
        accepted = in.readInt() != 0;
        validationResult = in.readInt();
    }

    public String getActivationId() {
        return activationId;
    }

    /**
     * The activation code, or for a self-activation the promotion code.
     */
    public String getActivationCode() {
        return activationCode != null ? activationCode : code;
    }

    public boolean isActivationStage() {
        return activationStage;
    }

    public String getCode() {
        return code;
    }

    /**
     * The name the new account signs in with: the chosen username, else the email.
     */
    public String getLogin() {
        return username != null && !username.isEmpty() ? username : email;
    }

    public String getNewUserName() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public String getNewPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Null unless set; the request then goes without it.
     */
    public String getPhoneIdentifier() {
        return phoneIdentifier;
    }

    public boolean isAccepted() {
        return accepted;
    }

    /**
     * Keeps the result code the server gave the promotion code.
     */
    public void setValidationResult(CredentialsValidation.Result result) {
        this.validationResult = result != null ? result.resultCode : -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activationId);
        dest.writeString(activationCode);
        dest.writeInt(activationStage ? 1 : 0);
        dest.writeString(code);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(email);
        dest.writeString(displayName);
        dest.writeString(phoneIdentifier);
        dest.writeInt(accepted ? 1 : 0);
        dest.writeInt(validationResult);
    }

    public static final Creator<AccountActivationInfo> CREATOR = new Creator<AccountActivationInfo>() {
        @Override
        public AccountActivationInfo createFromParcel(Parcel in) {
            return new AccountActivationInfo(in);
        }

        @Override
        public AccountActivationInfo[] newArray(int size) {
            return new AccountActivationInfo[size];
        }
    };
}
