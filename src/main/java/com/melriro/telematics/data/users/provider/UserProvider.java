package com.melriro.telematics.data.users.provider;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.base.provider.BaseProvider2;
import com.melriro.telematics.network.ResponseParser;
import com.melriro.telematics.profile.UserProfile;

/**
 * User records on the portal (api/v2/users/{userId}).
 */
public class UserProvider extends BaseProvider {

    public UserProvider(Context context) {
        super(context);
    }

    /**
     * expandAssociated also asks for the users associated with this one.
     */
    public void fetchUserProfile(String userId, boolean expandAssociated, BaseProvider2.ProviderCallback<UserProfile> callback) {
        String url = BaseProvider2.getBaseUrl(mContext) + "/users/" + userId
                + (expandAssociated ? "?expand=associatedUsers" : "");
        BaseProvider2<UserProfile> request = new BaseProvider2<UserProfile>(mContext) {
            @Override
            protected UserProfile parseResponse(NetworkResponse response) {
                return new UserProfile(ResponseParser.getBody(response));
            }
        };
        mRequestList.add(request);
        request.sendRequest(Request.Method.GET, url, callback);
    }
}
