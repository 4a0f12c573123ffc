package com.melriro.telematics.awards;

import java.util.Calendar;

/**
 * Told when the driver picks a month on the yearly medals screen.
 */
public interface MonthSelectionListener {
    /**
     * @param monthDate a calendar set to a day of the chosen month
     */
    void openMonthlyView(Calendar monthDate);
}
