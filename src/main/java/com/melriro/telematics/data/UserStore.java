package com.melriro.telematics.data;

import android.content.Context;

import com.melriro.telematics.authentication.Credentials;

/**
 * The sign-in kept on this device: the username stored at login and, in place of a password (the
 * app never stores one), the ticket granting ticket that signs the user in again. An empty
 * password therefore means the user has to sign in by hand.
 */
public class UserStore {

    public static String getUsername(Context context) {
        return AccountHelper.getSessionToken(context);
    }

    public static Credentials getCredentials(Context context) {
        String ticket = AccountHelper.getAccount(context).ticket;
        return new Credentials(getUsername(context), ticket != null ? ticket : "");
    }
}
