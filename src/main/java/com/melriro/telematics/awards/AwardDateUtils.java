package com.melriro.telematics.awards;

import java.util.Calendar;
import java.util.Date;

/**
 * Date bounds of the monthly medals calendar, which pages through the policy years that began
 * with the vehicle's registration.
 */
public class AwardDateUtils {

    /**
     * The start of the policy year that holds today: the latest anniversary of the creation date
     * that is not after today. A null creation date, or one after today, gives today.
     */
    public static Date resolveDate(Date creation, Date today) {
        if (creation == null || creation.after(today)) {
            return today;
        }
        Calendar anniversary = Calendar.getInstance();
        anniversary.setTime(creation);
        Calendar next = (Calendar) anniversary.clone();
        next.add(Calendar.YEAR, 1);
        while (!next.getTime().after(today)) {
            anniversary.add(Calendar.YEAR, 1);
            next.add(Calendar.YEAR, 1);
        }
        return anniversary.getTime();
    }

    /**
     * The same day one year later: the end of the policy year that starts on the given date.
     */
    public static Date adjustDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTime();
    }
}
