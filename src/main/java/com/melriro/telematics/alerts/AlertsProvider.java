package com.melriro.telematics.alerts;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.network.ResponseParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The alert settings of a vehicle or user on the portal (api/v2/alerts). The target is named in
 * the query by targetId and targetType ("VEHICLE" or "USER"); the builder gets that query put in
 * front of what the caller already put in it ("&name=value" pairs, the settings a post changes).
 * A post answers with all of the target's settings as they are afterwards.
 */
public class AlertsProvider extends BaseProvider {

    public AlertsProvider(Context context) {
        super(context);
    }

    public void fetchAlerts(String targetId, String targetType, StringBuilder query, ProviderRequest.ProviderCallback<Alerts> callback) {
        newRequest().sendRequest(Request.Method.GET, getAlertsUrl() + "?" + buildQuery(targetId, targetType, query), callback);
    }

    public void postAlerts(String targetId, String targetType, StringBuilder settings, ProviderRequest.ProviderCallback<Alerts> callback) {
        newRequest().sendRequest(Request.Method.POST, getAlertsUrl() + "?" + buildQuery(targetId, targetType, settings), callback);
    }

    private String getAlertsUrl() {
        return ProviderRequest.getBaseUrl(mContext) + "/alerts";
    }

    /**
     * Example: ("v-1", "VEHICLE", "&enableAlerts=false") gives
     * "targetId=v-1&targetType=VEHICLE&enableAlerts=false".
     */
    private static String buildQuery(String targetId, String targetType, StringBuilder query) {
        try {
            query.insert(0, "targetId=" + URLEncoder.encode(String.valueOf(targetId), "UTF-8") + "&targetType=" + targetType);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private ProviderRequest<Alerts> newRequest() {
        ProviderRequest<Alerts> request = new ProviderRequest<Alerts>(mContext) {
            @Override
            protected Alerts parseResponse(NetworkResponse response) {
                return new Gson().fromJson(ResponseParser.getBody(response), Alerts.class);
            }
        };
        mRequestList.add(request);
        return request;
    }
}
