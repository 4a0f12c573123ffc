/*
 * Builds map markers for trip events and trip endpoints by choosing a drawable for each event type
 * and severity, making it from bitmap resources, and adding a MapTarget that carries a MarkerTag
 * to the map. Each public create method gets its icon from getMarkerDrawable and places the target
 * through createMarkerOptions. getMarkerDrawable first checks a per-instance cache keyed by type
 * and severity, then tints a pin, scales an icon or adds a severity badge. Marker text comes from
 * TripScore events, using unit conversion and plural resources. Times are printed with one shared
 * format that updateTimeFormat or setTimeZone2 can reconfigure, so markers made after those calls
 * use the new pattern and zone.
 */
package com.melriro.telematics.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.melriro.maps4.MapController;
import com.melriro.maps4.MapTarget;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.IntegerConfig;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.StringPluralResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.preferences.LengthUnits;
import com.melriro.utility.android.ResourceLookup;

import lib.common.geo.GeoPoint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MarkerFactory {
    private static final String TAG = "d";

    /**
     * Three levels in ascending order; severityHint maps them to severity labels 1, 2 and 3, and
     * markerResId maps them to small, medium and large pins.
     */
    protected enum Severity {
        LOW, NORMAL, HIGH
    }

    /**
     * Used when a type has no named icon: decodes the severity-sized pin and redraws it through a
     * lighting filter in the type's color, returning a new bitmap the same size and config as the
     * source.
     */
    private static Drawable tintedMarker(Context context, EventFilter type, Severity severity) {
        int colorResourceId = markerColorRes(context, type);

        int backgroundColor = colorResourceId != 0 ? context.getResources().getColor(colorResourceId)
                : 0;
        // Multiplies by the inverse color and adds the color, recoloring the pin
        int mask = -1 - backgroundColor;

        Paint p = new Paint();
        LightingColorFilter filter = new LightingColorFilter(mask, backgroundColor);
        p.setColorFilter(filter);

        Bitmap markerBitmap = BitmapFactory.decodeResource(context.getResources(),
                markerResId(type, severity));

        Bitmap bmp = Bitmap
                .createBitmap(markerBitmap.getWidth(), markerBitmap.getHeight(), markerBitmap.getConfig());
        Canvas canvas = new Canvas(bmp);

        canvas.drawBitmap(markerBitmap, 0, 0, p);

        return new BitmapDrawable(context.getResources(), bmp);
    }

    /**
     * Draws the icon scaled by markerScale into the top half of a canvas twice as tall, leaving
     * the lower half transparent; at 0.7 a 100x120 icon becomes 70x84 inside a 70x168 bitmap.
     * Returns null for resource id 0.
     */
    private static Drawable scaledMarker(Context context, int markerId, float markerScale) {
        if (markerId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), markerId);
            int markerWidth = Math.round(bitmap.getWidth() * markerScale);
            int markerHeight = Math.round(bitmap.getHeight() * markerScale);
            Bitmap bmp = Bitmap.createBitmap(markerWidth, markerHeight * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);

            canvas.drawBitmap(bitmap, null, new Rect(0, 0, markerWidth, markerHeight), null);
            return new BitmapDrawable(context.getResources(), bmp);
        }
        return null;
    }

    /**
     * Only HIGH severity gets the badge version; other icons keep their size and use the
     * double-height canvas of scaledMarker.
     */
    private static Drawable buildMarker(Context context, int markerId, boolean includeEvent) {
        if (!includeEvent) {
            return scaledMarker(context, markerId, 1.0f);
        } else {
            return markerWithSeverityIcon(context, markerId);
        }
    }

    /**
     * Pads the marker by 10% of its width on both sides and 10% of its height on top, doubles the
     * height, and draws the high-severity badge at its own size in the top-left corner over the
     * marker. Example: a 100x120 marker gives padding 10 and 12, a 120x264 canvas, and the marker
     * at (10,12)-(110,132).
     */
    private static Drawable markerWithSeverityIcon(Context context, int markerId) {
        if (markerId != 0) {
            Bitmap markerbitmap = BitmapFactory.decodeResource(context.getResources(), markerId);

            int additionalWidth = Math.round(markerbitmap.getWidth() * 0.1f);
            int additionalHeight = Math.round(markerbitmap.getHeight() * 0.1f);
            Bitmap bmp = Bitmap.createBitmap(Math.round(markerbitmap.getWidth()) + additionalWidth * 2,
                    (Math.round(markerbitmap.getHeight()) + additionalHeight) * 2, Bitmap.Config.ARGB_8888);

            Bitmap severitybitmap = BitmapFactory.decodeResource(context.getResources(),
                    DrawableResources.icon_hight_severity_marker);

            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(markerbitmap, null, new Rect(additionalWidth, additionalHeight,
                    markerbitmap.getWidth() + additionalWidth, markerbitmap.getHeight() + additionalHeight), null);
            canvas.drawBitmap(severitybitmap, null,
                    new Rect(0, 0, severitybitmap.getWidth(), severitybitmap.getHeight()), null);
            return new BitmapDrawable(context.getResources(), bmp);
        }
        return null;
    }

    /**
     * Every marker carries a MarkerTag with its type, which the map's event filter reads.
     */
    protected static MapTarget createMarkerOptions(MapController map, EventFilter type, String text, GeoPoint position,
                                                   Drawable icon, String tag) {
        // Both branches build the same target: the tag string becomes the description, and text
        // becomes the MarkerTag label that fromMarker later reads back.
        switch (type) {
            case PSL:
                MapTarget marker = new MapTarget();
                marker.setPosition(position);
                marker.setIcon(icon);
                marker.setDescription(tag);
                marker.setUserData(new MarkerTag(type, text));
                marker.setDrawOrder(100);
                map.addTarget(marker);
                return marker;
            default:
                MapTarget normalMarker = new MapTarget();
                normalMarker.setPosition(position);
                normalMarker.setIcon(icon);
                normalMarker.setDescription(tag);
                normalMarker.setUserData(new MarkerTag(type, text));
                normalMarker.setDrawOrder(100);
                map.addTarget(normalMarker);
                return normalMarker;
        }
    }

    /**
     * Splits the duration into whole minutes and leftover seconds and picks plural forms from
     * those counts; 125 s gives the minutes string for 2 plus the seconds string for 5, while 45 s
     * gives only the seconds string.
     */
    private static String formatDuration(Context c, TripScore.TripEvent e) {
        long minutes = e.getDurationSeconds() / 60;
        long seconds = e.getDurationSeconds() % 60;
        String formattedSeconds = c.getResources().getQuantityString(StringPluralResources.seconds, (int) seconds, seconds);
        return minutes > 0 ? c.getResources().getQuantityString(StringPluralResources.minutes, (int) minutes, minutes) + " "
                + formattedSeconds : formattedSeconds;
    }

    /**
     * The limit is converted into the user's units and cut to a whole number by the int cast, not
     * rounded.
     */
    static String speedLimitText(Context c, TripScore.TripEvent e, LengthUnits lengthUnits) {
        return c.getString(StringResourceIds.speed_limit_n, (int) lengthUnits.convertDistance(e.getSpeedLimit()),
                lengthUnits.getSpeedUnitName(c));
    }

    /**
     * Same conversion and truncation as speedLimitText, applied to the event's recorded speed.
     */
    static String speedingMaxText(Context c, TripScore.TripEvent e, LengthUnits lengthUnits) {
        return c.getString(StringResourceIds.speeding_max_n_kmh, (int) lengthUnits.convertDistance(e.getSpeed()),
                lengthUnits.getSpeedUnitName(c));
    }

    /**
     * Puts the event text on the first line and the severity label on the second.
     */
    private static String withSeverityText(Context c, Severity severity, int textKey) {
        StringBuilder builder = new StringBuilder();
        builder.append(c.getString(textKey)).append("\n");
        builder.append(severityHint(c, severity));
        return builder.toString();
    }

    /**
     * Endpoint types get fixed resources whatever their severity; all other types get a pin sized
     * by severity. The result feeds tintedMarker.
     */
    private static int markerResId(EventFilter type, Severity severity) {
        switch (type) {
            case TRIP_START_CIRCLE:
            case TRIP_END_CIRCLE:
                return DrawableResources.trip_endpoint_circle;
            case TRIP_END:
            case TRIP_START:
                return DrawableResources.black_pin_a;
        }

        switch (severity) {
            case LOW:
                return DrawableResources.event_small_map_pin;
            case NORMAL:
                return DrawableResources.event_medium_map_pin;
            case HIGH:
                return DrawableResources.event_large_map_pin;
        }
        // Reached only if neither switch matches.
        return 0;
    }

    /**
     * A result of 0 makes getMarkerDrawable fall back to a tinted pin.
     */
    public static int markerIconId(Context c, EventFilter type) {
        return ResourceLookup.getDrawableId(c, markerIconName(type));
    }

    /**
     * Types that return null here, including the endpoint circles, depend on getDrawableId giving
     * 0 so that they get a tinted pin.
     */
    private static String markerIconName(EventFilter type) {
        switch (type) {
            case TRIP_START_CIRCLE:
            case TRIP_END_CIRCLE:
                return null;
            case SPEED:
            case PSL:
                return "icon_map_speed";
            case DDR:
                return "icon_map_distracted";
            case ACCELERATION:
                return "icon_map_acceleration";
            case CORNERING:
                return "icon_map_cornering";
            case BRAKING:
                return "icon_map_braking";
            case TRIP_START:
                return "icon_map_start";
            case TRIP_END:
                return "icon_map_finish";
            case ALERT_ACCELERATION:
                return "icon_map_acceleration_alert";
        }

        // Types not listed above are logged and treated like types with no icon.
        Log.e(TAG, "Unexpected map marker type: " + type);
        return null;
    }

    /**
     * Builds the multi-line marker description for a trip event; types other than the six handled
     * here get null.
     */
    protected static String tripMarkerText(Context context, TripScore.TripEvent event, LengthUnits units, EventFilter type,
                                           Severity severity) {
        switch (type) {
            case ACCELERATION:
                return withSeverityText(context, severity, StringResourceIds.harsh_acceleration);
            case BRAKING:
                return withSeverityText(context, severity, StringResourceIds.harsh_braking);
            case CORNERING:
                return withSeverityText(context, severity, StringResourceIds.harsh_cornering);
            case SPEED:
                // Under a minute uses a fixed string; otherwise minutes are rounded, so 90 s
                // becomes 2 and 149 s also becomes 2.
                String seconds = event.getDurationSeconds() < 60 ? context
                        .getString(StringResourceIds.speeding_max_less_min) : context.getString(StringResourceIds.speed_max_min,
                        Math.round((float) (event.getDurationSeconds()) / 60));
                // The overspeed threshold comes from an integer resource in km, converted and
                // truncated like the other speeds before the duration and maximum speed are
                // appended.
                return context.getString(StringResourceIds.overspeed,
                        (int) units.convertDistance(context.getResources().getInteger(IntegerConfig.overspeed_limit_km)),
                        units.getSpeedUnitName(context), seconds) + "\n" + speedingMaxText(context, event, units);
            // PSL text stacks four lines: duration, maximum speed, posted limit and severity.
            case PSL:
                return context.getString(StringResourceIds.speeding_for_time, formatDuration(context, event)) + "\n"
                        + speedingMaxText(context, event, units) + "\n" + speedLimitText(context, event, units) + "\n"
                        + severityHint(context, severity);
            case DDR:
                return context.getString(StringResourceIds.distracted_for_time, formatDuration(context, event)) + "\n"
                        + severityHint(context, severity);
        }
        return null;
    }

    private static String severityHint(Context c, Severity severity) {
        switch (severity) {
            case LOW:
                return TripScore.severityLabel(c, 1);
            case NORMAL:
                return TripScore.severityLabel(c, 2);
            // HIGH falls to the default branch and gets label 3.
            default:
                return TripScore.severityLabel(c, 3);
        }
    }

    /**
     * Both speed types share one color; types not listed return 0, which leaves the pin color
     * unchanged in tintedMarker.
     */
    private static int markerColorRes(Context c, EventFilter eventFilter) {
        switch (eventFilter) {
            case SPEED:
            case PSL:
                return ColorRes.speeding;
            case ACCELERATION:
                return ColorRes.acceleration;
            case CORNERING:
                return ColorRes.cornering;
            case BRAKING:
                return ColorRes.braking;
            case DDR:
                return ColorRes.distracted_driving;
        }
        return 0;
    }

    public MapTarget createMarker(Context context, MapController map, EventFilter type, GeoPoint point, float offsetX,
                                  float offsetY) {
        // Endpoint-style marker with no label or description; its icon is always looked up at HIGH
        // severity.
        return createMarkerOptions(map, type, null, point, getMarkerDrawable(context, type, Severity.HIGH), null);
    }

    public MapTarget createTimedMarker(Context context, MapController map, EventFilter type, Date time, GeoPoint point,
                                       int tagResource) {
        // The label is the time printed with the current timeFormat, and the description is read
        // from the given string resource.
        return createMarkerOptions(map, type, timeFormat.format(time), point,
                getMarkerDrawable(context, type, Severity.HIGH), context.getString(tagResource));
    }

    public MapTarget createTripMarker(Context context, MapController map, EventFilter type, TripScore.TripEvent event) {
        // The event chooses one of the three levels from this array; that level drives both the
        // icon and the severity line in the text.
        Severity severity = event.pickBySeverity(new Severity[]{Severity.LOW, Severity.NORMAL, Severity.HIGH});
        Drawable drawable = getMarkerDrawable(context, type, severity);

        // The label is the event time and the description is the full event text, placed at the
        // event's display point for this type.
        MapTarget markerOption = createMarkerOptions(map, type, timeFormat.format(event.getTimestamp()),
                event.getDisplayPoint(type), drawable, tripMarkerText(context, event, AppConfig.getInstance(context).getLengthUnits(), type, severity));

        // For events with an alert, a layered alert drawable is loaded and its first layer is
        // replaced by the cached marker icon; the layered drawable then becomes the target's icon.
        if (event.alert != null) {
            LayerDrawable alert = (LayerDrawable) ResourcesCompat.getDrawable(context.getResources(),
                    DrawableResources.icon_map_acceleration_alert, null);
            alert.setDrawable(0, markerOption.getIcon());
            markerOption.setIcon(alert.getCurrent());
        }
        return markerOption;
    }

    /**
     * Drawables are shared between all markers of the same type and severity from this factory, so
     * a cached drawable must not be changed for one marker alone.
     */
    protected Drawable getMarkerDrawable(Context context, EventFilter type, Severity severity) {
        Drawable iconDrawable = cache.find(type, severity);
        if (iconDrawable != null) {
            return iconDrawable;
        }
        int markerResId = markerIconId(context, type);
        if (markerResId == 0) {
            iconDrawable = tintedMarker(context, type, severity);
        } else {
            // Start and end pins with a named icon are shrunk to 70% rather than badged.
            if (type == EventFilter.TRIP_START || type == EventFilter.TRIP_END) {
                iconDrawable = scaledMarker(context, markerResId, 0.7f);
            } else {
                iconDrawable = buildMarker(context, markerResId,
                        severity == Severity.HIGH);
            }
        }
        // Only a cache miss stores, so each type and severity pair is added once unless the
        // drawable built was null, in which case find keeps missing.
        return cache.store(type, severity, iconDrawable);
    }

    /**
     * Unbounded list with a linear search, matching on type and severity by identity; enums make
     * that an exact key.
     */
    protected static class DrawableCache {
        protected List<CacheEntry> entries = new ArrayList<CacheEntry>();

        public Drawable store(EventFilter type, Severity severity,
                              Drawable drawable) {
            entries.add(new CacheEntry(type, severity, drawable));
            return drawable;
        }

        public Drawable find(EventFilter eventFilter, Severity severity) {
            for (CacheEntry entry : entries) {
                if (eventFilter == entry.markerType && severity == entry.severity) {
                    return entry.drawable;
                }
            }
            return null;
        }

        protected static class CacheEntry {
            public final EventFilter markerType;
            public final Severity severity;
            public final Drawable drawable;

            public CacheEntry(EventFilter type, Severity severity,
                              Drawable drawable) {
                this.markerType = type;
                this.severity = severity;
                this.drawable = drawable;
            }
        }
    }

    /**
     * One cache per factory instance, filled lazily by getMarkerDrawable.
     */
    protected final DrawableCache cache = new DrawableCache();
    /**
     * Starts as the default locale's short time format in the default zone until updateTimeFormat
     * or setTimeZone2 changes it.
     */
    protected DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);

    public static class MarkerTag {
        public final EventFilter markerType;
        public final String label;


        /**
         * Reads the tag that createMarkerOptions set; user data of any other type fails the cast.
         */
        public static MarkerTag fromMarker(MapTarget marker) {
            return (MarkerTag) marker.getUserData();
        }

        public MarkerTag(EventFilter markerType, String label) {
            this.markerType = markerType;
            this.label = label;
        }
    }

    /**
     * One branch uses a pattern from resources; the other uses the locale's short time format and
     * forces 24-hour output when the system asks for it or the language is German. Both set the
     * zone that Automobiles reports.
     */
    public void updateTimeFormat(Context c) {
        if (AppConfig.getInstance(c).isTimeFormatRefactored()) {
            timeFormat = new SimpleDateFormat(c.getString(StringResourceIds.time_format));
            timeFormat.setTimeZone(TimeZone.getTimeZone(Automobiles.getTimeZoneId(c)));
        } else {
            DateFormat timeDateFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
            boolean use24bit = android.text.format.DateFormat.is24HourFormat(c) || "de".equals(Locale.getDefault().getLanguage());
            timeFormat = timeDateFormat;
            if (use24bit) {
                // Turn the locale's 12-hour pattern into a 24-hour one
                String pattern = ((SimpleDateFormat) timeFormat).toPattern();
                if (pattern != null && pattern.endsWith("a")) {
                    pattern = pattern.replace("a", "");
                }
                pattern = pattern.trim();
                timeFormat = new SimpleDateFormat(pattern.replace("h", "H"), Locale.getDefault());
            }
            timeFormat.setTimeZone(TimeZone.getTimeZone(Automobiles.getTimeZoneId(c)));
        }
    }

    /**
     * Changes only the zone of the current format; a later updateTimeFormat replaces the format
     * and resets the zone.
     */
    public void setTimeZone2(TimeZone tz) {
        timeFormat.setTimeZone(tz);
    }

}
