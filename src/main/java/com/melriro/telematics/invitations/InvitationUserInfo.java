/*
 * A plain mutable holder that the invitation form fills one field at a time. The validity flags
 * are set apart from the values, so nothing here checks that phoneValid or emailValid agrees with
 * the stored text.
 */
package com.melriro.telematics.invitations;

/**
 * The guest's details as typed into the invitation form, with the form's validity flags. Names
 * start empty, never null.
 */
public class InvitationUserInfo {
    /**
     * The setters accept null, so these strings stay non-null only as long as callers never pass
     * null.
     */
    private String firstName = "";
    private String lastName = "";
    private String phoneNumber = "";
    private String email = "";
    /**
     * Both flags start false, so a new instance has neither a valid phone nor a valid email until
     * the form sets them.
     */
    private boolean phoneValid;
    private boolean emailValid;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isPhoneValid() {
        return phoneValid;
    }

    public void setPhoneValid(boolean phoneValid) {
        this.phoneValid = phoneValid;
    }

    public boolean isEmailValid() {
        return emailValid;
    }

    public void setEmailValid(boolean emailValid) {
        this.emailValid = emailValid;
    }
}
