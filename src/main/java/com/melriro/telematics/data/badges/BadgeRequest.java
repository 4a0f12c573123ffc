/*
 * Builds the URL for a vehicle's badge list or its current badges, then fetches and parses the
 * JSON into Badge objects. The builder gathers count, dates and badge type, and build() turns them
 * into a URL. It also sets the offline flag, which getBadges later reads to choose a parser. Both
 * parsers pass the badge_configuration_offline array to Badge.parseBadge, which throws unless it
 * has six entries. Parse failures are logged and return null instead of throwing.
 */
package com.melriro.telematics.data.badges;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.utils.NetworkException;

import org.json.JSONArray;
import org.json.JSONObject;

public class BadgeRequest extends ApiRequest {

    private static final String TAG = BadgeRequestBuilder.class.getSimpleName();

    public static class BadgeRequestBuilder extends ApiRequest.ApiRequestBuilder {

        protected String type;

        protected boolean currentOnly = false;

        protected long endDate;

        public BadgeRequestBuilder(String baseUrl) {
            super(baseUrl);
        }

        public BadgeRequestBuilder(String baseUrl,long startDate) {
            super(baseUrl,startDate);
           // The check runs after the parent constructor has already stored the date; zero or
           // negative start dates are rejected.
           if(startDate <= 0) {
               throw new IllegalArgumentException("start date must be positive");
           }
        }

        @Override
        public ApiRequestBuilder setCount(int count) {
            // Delegates to addCount, which adds to the current count instead of replacing it: a
            // count of 10 followed by setCount(5) gives 15.
            return addCount(count);
        }

        @Override
        public ApiRequestBuilder setStartDate(long startDate) {
            // Unlike the two-argument constructor, this path accepts zero or negative start dates
            // without a check.
            return applyStartDate(startDate);
        }

        public BadgeRequestBuilder addCount(int count) {
            this.count += count;
            return this;
        }

        @Override
        public BadgeRequest build(Context applicationContext) {
            BadgeRequest request = new BadgeRequest();
            request.builder = this;

            // Both the string and numeric vehicle ids must be set, unless only current badges are
            // requested.
            if (!currentOnly
                    && (vehicleId == null || numericVehicleId == 0L)) {
                throw new IllegalArgumentException("VehicleId is required");
            }

            String path = "/vehicles/" + vehicleId + "/badges";
            StringBuilder sb = createUrlBuilder(applicationContext);
            sb.append(path);
            String query = getQueryString();
            boolean offline = false;
            // In current-only mode the count, dates and type are all ignored, and offline is set
            // so getBadges parses a single object.
            if(currentOnly) {
                //view=current not participate with other request parameters
                sb.append("?view=current");
                offline = true;
            } else if (query != null) {
                sb.append(query);
                if (endDate > 0) {
                    sb.append("&endDate=");
                    sb.append(endDate);
                }
                if (type != null) {
                    sb.append("&type=");
                    sb.append(type);
                }
            }

            request.setUrl(sb.toString());
            request.offline = offline;
            return request;
        }

        public BadgeRequestBuilder setCurrentOnly() {
            this.currentOnly = true;
            return this;
        }

        public BadgeRequestBuilder applyStartDate(long startDate) {
            this.startDate = startDate;
            return this;
        }

        public BadgeRequestBuilder applyEndDate(long endDate) {
            this.endDate = endDate;
            return this;
        }

        /**
         * These codes differ from Badge.type, where 0 is day and 3 is year; here 0 maps to
         * "yearly" and 2 to "daily". Any other value throws.
         */
        public BadgeRequestBuilder setBadgeType(int type) {
            switch (type) {
                case 0:
                    this.type = "yearly";
                    break;
                case 1:
                    this.type = "monthly";
                    break;
                case 2:
                    this.type = "daily";
                    break;
                default:
                    throw new IllegalArgumentException(
                            "The type set in BadgeRequestBuilder is not valid: "
                                    + type);
            }
            return this;
        }

    }

    /**
     * The order fixes the slots of the parsed array: index 0 is daily, 1 monthly, 2 yearly.
     */
    private static final String[] BADGE_FIELD_NAMES = {
            "currentDailyBadge",
            "currentMonthlyBadge",
            "currentYearlyBadge"
    };

    private boolean offline = false;

    @Nullable
    public Badge[] getBadges(Context applicationContext) throws NetworkException {

        String json = ApiClient.requestObject(getUrl(), applicationContext);
        Log.d(TAG, "getBadges: json: " + json);

        // A null body counts as a network failure, not an empty result.
        if (json == null) {
            throw new NetworkException(NetworkException.ErrorType.OTHER);
        }

        if(offline) {
            return parseBadgeObject(applicationContext.getResources()
                    .getIntArray(ArrayResourceIds.badge_configuration_offline), json);
        }
        return parseBadgeArray(applicationContext,json);
    }

    protected Badge[] parseBadgeArray(Context ctx, String json) {
        if (json == null) {
            return null;
        }
        try {
            // Any exception from one element, including parseBadge's configuration check, discards
            // the whole array and returns null.
            JSONArray array = new JSONArray(json);
            int count = array.length();
            Badge[] badges = new Badge[count];
            for (int i = 0; i < count; i++) {
                badges[i] = Badge.parseBadge(ctx.getResources()
                        .getIntArray(ArrayResourceIds.badge_configuration_offline),array.getJSONObject(i));
            }
            return badges;
        } catch (Exception ex) {
            Log.e(TAG, "error", ex);
            return null;
        }
    }

    protected Badge[] parseBadgeObject(int[] offlineConfiguration,String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject current = new JSONObject(json);
            Badge badges[] = new Badge[BADGE_FIELD_NAMES.length];
            for (int i = 0; i < BADGE_FIELD_NAMES.length; i++) {
                // Absent or null fields leave a null slot, so the result always has three entries,
                // some possibly null.
                if (!current.isNull(BADGE_FIELD_NAMES[i])) {
                    badges[i] = Badge.parseBadge(offlineConfiguration,current.getJSONObject(BADGE_FIELD_NAMES[i]));
                }
            }
            return badges;
        } catch (Exception e) {
            Log.e(TAG, "error", e);
            return null;
        }
    }

}
