package com.melriro.telematics.awards;

import java.util.Calendar;
import java.util.Date;

/**
 * Policy years run from the month the vehicle was registered to the month before it, one year
 * later.
 */
public class PolicyYearHelper {

    /**
     * True when policy years starting at this date cross a new year, so they are labelled with
     * two years (for example "2024/2025"): any start month but January. An unknown date (epoch 0)
     * means calendar years.
     */
    public static boolean isSpanningYears(Date policyStart) {
        if (policyStart == null || policyStart.getTime() == 0) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(policyStart);
        return calendar.get(Calendar.MONTH) != Calendar.JANUARY;
    }
}
