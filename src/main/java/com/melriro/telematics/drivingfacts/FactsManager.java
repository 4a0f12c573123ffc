/*
 * Chooses one driving fact string for a driving event. The event type selects a string-array
 * resource, and the digits of a caller-supplied seed pick an entry, so the same seed always gives
 * the same fact. A seed with no digits falls back to a pick seeded by the current time.
 */
package com.melriro.telematics.drivingfacts;

import android.content.Context;

import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.DrivingEventType;

import lib.common.util.log.Logger;

import java.util.Random;

public class FactsManager {


    public static String pickFact(Context context, DrivingEventType type, String seed) {
        int pool;
        switch (type) {
            case SPEED:
            case PSL:
                pool = ArrayResourceIds.driving_facts_speeding;
                break;
            case ACCELERATION:
                pool = ArrayResourceIds.driving_facts_acceleration;
                break;
            case BRAKING:
                pool = ArrayResourceIds.driving_facts_braking;
                break;
            case CORNERING:
                pool = ArrayResourceIds.driving_facts_cornering;
                break;
            case DISTRACTED:
                pool = ArrayResourceIds.distracted_driving_trips;
                break;
            default:
                pool = ArrayResourceIds.driving_facts_other;
                break;
        }

        String[] stringArray = context.getResources().getStringArray(pool);
        // An empty pool returns null, and a single-entry pool returns its only fact without
        // reading the seed.
        if (stringArray.length < 1) return null;
        if (stringArray.length == 1) return stringArray[0];

        int pick;

        try {
            // Example: seed "ab12c345" reduces to 12345, and with four facts 12345 % 4 = 1 picks
            // the second one. A null seed gives 0, which picks the first fact.
            int i = parseSeedDigits(seed);
            pick = i % stringArray.length;
        } catch (NumberFormatException e) {
            Logger.warn("FactsManager","Could not parse seed to get a pseudo random fact, falling back");
            Random r = new Random(System.currentTimeMillis());
            pick = r.nextInt(stringArray.length);
        }
        return stringArray[pick];
    }

    private static int parseSeedDigits(String seed) {
        if (seed != null) {
            String digitsSeed = seed.replaceAll("[^\\d]", "");
            if (digitsSeed != null) {
                // Only the first nine digits are kept, so the value stays below 1,000,000,000 and
                // fits an int. A seed with no digits leaves an empty string, which Long.parseLong
                // rejects with NumberFormatException.
                return (int) Long.parseLong(digitsSeed.substring(0, Math.min(9, digitsSeed.length())));
            }
        }
        return 0;
    }
}
