package com.melriro.telematics.network.decorators;

import android.content.Context;

import com.melriro.telematics.data.AccountHelper;

import java.net.URLConnection;

/**
 * Sends the device token (the IMEI the heartbeat also sends) in the "token" header, when there is
 * one.
 */
public class TokenRequestDecorator implements RequestDecoratorProvider {
    @Override
    public void decorate(URLConnection connection, Context context) {
        String token = AccountHelper.getImei(context);
        if (token != null && !token.isEmpty()) {
            connection.setRequestProperty("token", token);
        }
    }
}
