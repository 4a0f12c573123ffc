/*
 * Takes a one-time snapshot of the active network when constructed and answers whether trip
 * uploads may run under the user's Wi-Fi-only setting. The constructor fills the connected, Wi-Fi,
 * mobile and type fields from ConnectivityManager, and later calls only read those fields, so a
 * changed network needs a new instance. isWifiUploadEnabled instead reads the setting from default
 * shared preferences on every call.
 */
package com.melriro.telematics.uploadservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melriro.telematics.setup.StringResourceIds;

public class NetworkStateChecker {
    private static final String TAG;
    private Context context;
    private boolean connected;
    private String networkType;
    private boolean onMobile;
    private boolean onWifi;

    public NetworkStateChecker(Context context) {
        this.context = context;
        updateNetworkState();
    }

    /**
     * With no active network, or one that is not connected, every field keeps its default:
     * connected, onWifi and onMobile stay false and networkType stays null, which toString prints
     * as "null".
     */
    private void updateNetworkState() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = connMgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            connected = true;
            int netType = netInfo.getType();
            int subType = netInfo.getSubtype();

            String ssid = netInfo.getExtraInfo();
            if (ssid == null || ssid.isEmpty()) {
                ssid = readSsid();
            }
            onWifi = (netType == ConnectivityManager.TYPE_WIFI);
            onMobile = (netType == ConnectivityManager.TYPE_MOBILE);
            if (!onWifi || (ssid == null) || ((ssid.compareToIgnoreCase("ims") != 0) && (ssid.compareToIgnoreCase("\"ims\"") != 0))) {
            }

            // A connected network that is neither Wi-Fi nor mobile leaves networkType null while
            // connected is true.
            if (onWifi) {
                networkType = "WIFI";
            } else if (onMobile) {
                // Only a few older mobile subtypes get their own name; any other, such as LTE, is
                // reported as "MOBILE".
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = "CDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkType = "EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkType = "GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        networkType = "HSDPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkType = "HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkType = "UMTS";
                        break;
                    default:
                        networkType = "MOBILE";
                }
            }
        }
    }

    /**
     * Used when the network info carries no extra info; any exception from the Wi-Fi manager is
     * logged and turned into an empty string.
     */
    private String readSsid() {
        String ssid;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
        } catch (Exception ex) {
            Log.e(TAG, "error", ex);
            ssid = "";
        }

        return ssid;
    }

    public boolean isUploadAllowed() {
        // With Wi-Fi-only upload on, uploads are allowed only on Wi-Fi. With it off they are
        // allowed on any network, and even with no connection, since the connected flag is not
        // checked.
        return (isWifiUploadEnabled()) ? onWifi : true;
    }

    public boolean isWifiUploadEnabled() {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The setting defaults to false, so an unset preference means uploads are not limited to
        // Wi-Fi.
        return settings.getBoolean(context.getString(StringResourceIds.key_settings_wifi_upload), false);
    }

    @Override
    public String toString() {
        return String.format("connected[%1$b] type[%2$s] isMobile[%3$b]",
                connected, networkType, onMobile);
    }

    static {
        TAG = "b";
    }
}
