package com.melriro.telematics.authentication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A username and password typed in for a sign-in. Parcelable, so a form can pass them on in a
 * Bundle.
 */
public class Credentials implements Parcelable {
    private final String username;
    private final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    protected Credentials(Parcel in) {
        this(in.readString(), in.readString());
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * True when either part is missing, so no sign-in can be made with these credentials.
     */
    public boolean isEmpty() {
        return username == null || username.isEmpty() || password == null || password.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(password);
    }

    public static final Creator<Credentials> CREATOR = new Creator<Credentials>() {
        @Override
        public Credentials createFromParcel(Parcel in) {
            return new Credentials(in);
        }

        @Override
        public Credentials[] newArray(int size) {
            return new Credentials[size];
        }
    };
}
