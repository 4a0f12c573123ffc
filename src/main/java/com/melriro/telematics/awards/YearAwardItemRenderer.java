/*
 * Builds one horizontal row of four month cells from a map of dates to drawable resource ids,
 * ordered chronologically. getView sorts the keys through sortedDates and fills up to four cells
 * with formatMonth names and icons, leaving spare slots invisible. bindMonthCell wires a click on
 * awarded icons to the MonthSelectionListener, passing a Calendar for that month. The map is
 * copied on construction, so later changes to the caller's map don't alter the row.
 */
package com.melriro.telematics.awards;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

public class YearAwardItemRenderer implements AwardsListAdapter.Item {
    private MonthSelectionListener listener;
    /**
     * Keys are month dates; a value above zero is used as the drawable resource id of the award
     * icon.
     */
    private HashMap<Date, Integer> awardsByDate;

    public YearAwardItemRenderer(MonthSelectionListener listener, HashMap<Date, Integer> awardsByDate) {
        this.listener = listener;
        this.awardsByDate = new HashMap<>(awardsByDate);
    }

    // Month name of the date shifted by offset months, or "" if the shift leaves the year
    private static String formatMonth(Date date, int offset) {
        String ret = "";

        if (date != null) {
            // Month names follow the default locale and time zone, so the same Date can be
            // labelled differently on other devices.
            DateFormat monthFormatter = new SimpleDateFormat("MMMM", Locale.getDefault());
            Calendar timePeriodStart = new GregorianCalendar(TimeZone.getDefault());
            timePeriodStart.setTime(date);
            // The year is read before and after the shift. A November date with offset 2 lands in
            // January of the next year, so the years differ and "" is returned. With offset 0, as
            // used in this class, the years always match.
            int firstYear = timePeriodStart.get(Calendar.YEAR);
            timePeriodStart.add(Calendar.MONTH, offset);
            int lastYear = timePeriodStart.get(Calendar.YEAR);
            String formatted = monthFormatter.format(timePeriodStart.getTime());
            if (firstYear == lastYear) {
                ret = formatted;
            }
        }

        return ret;
    }


    /**
     * TreeSet orders Dates chronologically by their natural ordering. The map keys are already
     * unique, so nothing collapses.
     */
    static Iterator<Date> sortedDates(HashMap<Date, Integer> map) {
        Set<Date> keys = map.keySet();
        TreeSet<Date> sortedKeys = new java.util.TreeSet<>(keys);
        return sortedKeys.iterator();
    }

    private void bindMonthCell(View line, final Date date) {
        String text = formatMonth(date, 0);

        TextView textView = (TextView) line.findViewById(ViewIds.image_award_tv);
        ImageView imageView = (ImageView) line.findViewById(ViewIds.image_award_img);

        // Cells without month text are made INVISIBLE rather than GONE, so they keep their place
        // in the row.
        if (text != null && !text.isEmpty()) {

            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);

            textView.setText(text);

            // Only values above zero set the icon and the click handler. A value of 0 leaves the
            // image as inflated and not clickable through this code.
            if (awardsByDate.get(date) > 0) {
                imageView.setImageResource(awardsByDate.get(date));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each click builds its own Calendar in the default zone from the captured
                        // date before handing it to the listener.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        listener.openMonthlyView(calendar);
                    }
                });
            }
        } else {
            textView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public AwardsListAdapter.ItemType getItemType() {
        return AwardsListAdapter.ItemType.LIST_ITEM;
    }

    @Override
    public View getView(Resources resources, LayoutInflater layoutInflater, int position, View contentView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        // The weight sum of 4 matches the four cells the loop always adds.
        row.setWeightSum(4);
        row.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.HORIZONTAL);

        Iterator<Date> it = sortedDates(this.awardsByDate);

        // Exactly four cells are added. With two dates, the last two are invisible placeholders;
        // with six dates, only the four earliest appear.
        for (int i = 0; i < 4; i++) {
            Date date = it.hasNext() ? it.next() : null;
            // Inflating with row as parent but without attaching gives the cell LinearLayout
            // layout params before addView places it at index i.
            View monthCell = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.view_image_year_award, row, false);
            if (date == null) {
                monthCell.setVisibility(View.INVISIBLE);
            } else {
                ((TextView) monthCell.findViewById(ViewIds.image_award_tv)).setText(formatMonth(date, 0));
                ImageView icon = (ImageView) monthCell.findViewById(ViewIds.image_award_img);
                if (awardsByDate.get(date) > 0) {
                    icon.setImageResource(awardsByDate.get(date));
                }
                // bindMonthCell then applies visibility and the click handler on top of the text
                // and icon set above.
                bindMonthCell(monthCell, date);
            }
            row.addView(monthCell, i);
        }
        return row;
    }
}
