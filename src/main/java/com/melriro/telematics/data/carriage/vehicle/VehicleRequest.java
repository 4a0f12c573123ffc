/*
 * Builds and runs requests on a user's vehicles: fetching the vehicle list, posting vehicle edits
 * and setting a vehicle's time zone. The nested Builder assembles the URL from the user and
 * vehicle paths and fills in the avatar path, background image URL and form fields. It then stores
 * itself on the request. fetchVehicles keys a shared five-entry LruCache by that builder's string
 * form and reuses an entry for up to ten minutes. postVehicle first sends any background image URL
 * in its own post, then sends either a multipart post with the avatar file or a plain form post.
 */
package com.melriro.telematics.data.carriage.vehicle;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.utils.NetworkException;

import org.apache.commons.lang3.ArrayUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

public class VehicleRequest extends ApiRequest {
    private String avatarPath;
    private String backgroundImageUrl;

    /**
     * Static, so all VehicleRequest instances share these five entries; adding a sixth key evicts
     * the least recently used one.
     */
    private static LruCache<String, Automobiles> vehicleCache = new LruCache<String, Automobiles>(5);

    private Pair<String, String>[] formFields;
    private static final String TAG = VehicleRequest.class.getSimpleName();

    /**
     * Replaces the cache with a new empty one, which also resets the hit and miss counts that
     * fetchVehicles logs.
     */
    public static void clearCache() {
        vehicleCache = new LruCache<>(5);
    }

    public static class Builder extends ApiRequestBuilder {
        private String avatarPath;
        private String backgroundImageUrl;
        private String nickName;
        private String plate;
        private boolean backgroundImageEnabled;
        private String deletedImageUrl;

        @Override
        public VehicleRequest build(Context context) {
            VehicleRequest me = new VehicleRequest();
            StringBuilder urlBuilder = createUrlBuilder(context);
            if (userId != null) {
                urlBuilder.append(getUserPath());
            }
            if (vehicleId != null) {
                urlBuilder.append(getVehiclePath());
            } else {
                urlBuilder.append("/vehicles");
            }

            if (avatarPath != null || nickName != null || backgroundImageUrl != null) {
                if(backgroundImageUrl == null) {
                    me.avatarPath = avatarPath;
                }
                me.backgroundImageUrl = backgroundImageUrl;
                if(nickName != null) {
                    me.formFields = new Pair[]{new Pair<String, String>("nickName", nickName), new Pair<String, String>("backgroundImageEnabled", String.valueOf(backgroundImageEnabled))};
                }
           }
            // A removed image is sent as an empty imageUrl, which clears it, and no avatar file
            // goes with it.
            if (deletedImageUrl != null) {
                me.avatarPath = null;
                // Only whether deletedImageUrl is non-null matters here. ArrayUtils.add makes a
                // one-element array when there are no nickname fields yet, and otherwise appends
                // to them.
                me.formFields = ArrayUtils.add(me.formFields, new Pair<String, String>("imageUrl", ""));
            }
            
            urlBuilder.append("?expand=usersByRole");
            urlBuilder.append("&expand=health");
            urlBuilder.append("&expand=devices");

            // The plate is URL-encoded as UTF-8, so "AB 12" is sent as "AB+12".
            if (plate != null) {
                try {
                    urlBuilder.append("&plate=").
                            append(URLEncoder.encode(plate, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            me.setUrl(urlBuilder.toString());
            // The request keeps its builder because fetchVehicles uses the builder's string form
            // as the cache key.
            me.builder = this;
            return me;
        }


        /**
         * Uses the same path and fields as build, but without the expand parameters or the
         * deleted-image handling, so the plate starts the query with "?" instead of "&".
         */
        public VehicleRequest buildBasic(Context context) {
            VehicleRequest me = new VehicleRequest();
            StringBuilder urlBuilder = createUrlBuilder(context);
            if (userId != null) {
                urlBuilder.append(getUserPath());
            }
            if (vehicleId != null) {
                urlBuilder.append(getVehiclePath());
            } else {
                urlBuilder.append("/vehicles");
            }

            if (avatarPath != null || nickName != null || backgroundImageUrl != null) {
                if(backgroundImageUrl == null) {
                    me.avatarPath = avatarPath;
                }
                me.backgroundImageUrl = backgroundImageUrl;
                if(nickName != null) {
                    me.formFields = new Pair[]{new Pair<String, String>("nickName", nickName), new Pair<String, String>("backgroundImageEnabled", String.valueOf(backgroundImageEnabled))};
                }
            }

            if (plate != null) {
                try {
                    urlBuilder.append("?plate=").
                            append(URLEncoder.encode(plate, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            me.setUrl(urlBuilder.toString());
            me.builder = this;
            return me;
        }

        public Builder setBackgroundImageUrl(String url) {
                backgroundImageUrl = url;
            return this;
        }

        public Builder setAvatarPath(String avatarPath) {
            this.avatarPath = avatarPath;
            return this;
        }

        public Builder setPlate(String plate) {
            this.plate = plate;
            return this;
        }

        /**
         * The vehicle's current image URL, when the user removed the image.
         */
        public Builder setDeletedImageUrl(String url) {
            deletedImageUrl = url;
            return this;
        }

        public Builder setNickName(String name) {
            nickName = name;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it can't be chained. The value is sent only
         * alongside a nickname.
         */
        public void setBackgroundImageEnabled(boolean enabled) {
            this.backgroundImageEnabled = enabled;
        }

    }

    /**
     * request a list of vehicles for the user
     * @return an Automobiles object containing the vehicle(s) for the user
     */
    public Automobiles loadVehicles(Context context) {
        return fetchVehicles(context, false);
    }

    /**
     * A cached result is reused only when forceRefresh is false, the entry exists, its vehicle
     * list is non-null and its timestamp is less than 600000 ms old. Example: timestamp 1000000 at
     * current time 1500000 gives 1600000 > 1500000, so the cache is used; at 1700000 the server is
     * asked again. Every server fetch then replaces the entry under the same key.
     */
    public Automobiles fetchVehicles(Context context, boolean forceRefresh) {

        Automobiles cachedResult = vehicleCache.get(builder.toString());

        Log.v(TAG, "Cache stats: " + vehicleCache.hitCount() + " Hits " + vehicleCache.missCount() + " Misses");
        String jsonObj;
        if(!forceRefresh && cachedResult !=null && cachedResult.getVehicles() != null) {
            if (cachedResult.timestamp + 10 * 60 * 1000 > System.currentTimeMillis()) {
                return cachedResult;
            }
            Log.v(TAG,"Vehicle cache discarded because the vehicle data is too old");
        }
        jsonObj = fetchVehicleJson(context);
        Automobiles vehicles = Automobiles.fromJson(jsonObj, context);
        vehicleCache.put(builder.toString(), vehicles);
        return vehicles;
    }

    public String fetchVehicleJson(Context context) {
        return ApiClient.requestObject(getUrl(), context);
    }

    /**
     * A non-empty background image URL is posted first in a separate request whose reply is not
     * used; the returned string comes from the second post. The avatar file goes up as multipart
     * "avatarImageFile" with type image/jpeg only when there is no background URL. Otherwise the
     * form fields are posted as a plain form.
     */
    public String postVehicle(Context context) {
        if(hasBackgroundImageUrl()) {
            uploadBackgroundImage(context, backgroundImageUrl);
        }

        if (avatarPath != null && !hasBackgroundImageUrl()) {
            return ApiRequest.postMultipart(context, getUrl(), formFields, "avatarImageFile", "image/jpeg", new File(avatarPath));
        } else {
            return requestWithParams(context, getUrl(), formFields);
        }
    }

    /**
     * An empty string counts as no background image URL.
     */
    private boolean hasBackgroundImageUrl() {
        return backgroundImageUrl !=null && backgroundImageUrl.length() > 0;
    }

    /**
     * Posts the chosen background image URL to the vehicle as the form field "backgroundImageUrl".
     */
    private String uploadBackgroundImage(Context context, String imageUrl) {
        return requestWithParams(context, getUrl(), new Pair[]{new Pair<String, String>("backgroundImageUrl", imageUrl)});
    }

    /**
     * Posts the time zone's ID and its standard GMT offset, then returns the open connection for
     * updateTimeZone to check; returns null when no URL is set. On an IOException from the post,
     * the connection is disconnected before rethrowing.
     */
    private HttpURLConnection openTimeZoneConnection(TimeZone tz, Context context) throws IOException {
        String address = getUrl();
        if (address == null) return null;
        // getRawOffset leaves out daylight saving. Example: -19800000 ms gives hours 5, minutes
        // 30, sign "-" and "GMT-05:30".
        int offset = tz.getRawOffset();
        int gup = Math.abs(offset)/3600000;
        int min = Math.abs(offset/60000) % 60;
        String sign = tz.getRawOffset() >= 0?"+":"-";
        String gmt = String.format(Locale.US, "GMT%s%02d:%02d", sign, gup, min);
        address = String.format(address);
        Pair[] form = {new Pair<String, String>("timeZoneName", tz.getID()), new Pair<String, String>("timeZoneOffset", gmt)};
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(address).openConnection());
        try {
            ApiClient.postForm(connection, form, context);
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
        return connection;
    }

    /**
     * Succeeds only on HTTP 200 and never reads the body. A missing URL, any other status and any
     * I/O failure all become NetworkException with type OTHER; a malformed URL becomes a
     * RuntimeException.
     */
    public void updateTimeZone(Context context, TimeZone timeZone) throws NetworkException {
        HttpURLConnection connection = null;
        try {
            connection = openTimeZoneConnection(timeZone, context);

            if(connection == null) {
                throw new NetworkException(NetworkException.ErrorType.OTHER, context);
            }
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "Response code " + responseCode + " for request " + connection.getURL());

            if (responseCode == HttpURLConnection.HTTP_OK) {
                return;
            } else {
                throw new NetworkException(NetworkException.ErrorType.OTHER, context);
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(context.getString(StringResourceIds.error_typo_in_url), e);
        } catch (IOException e) {
            Log.e(TAG, "couldn't set vehicle timezone", e);
            throw new NetworkException(NetworkException.ErrorType.OTHER, context);
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }
}
