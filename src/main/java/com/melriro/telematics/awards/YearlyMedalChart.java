/*
 * Builds one list item that plots a year of monthly medal results as a line chart, with one point
 * for each month and a medal icon at each point. getView inflates the layout, loads and scales the
 * icons, then calls buildEntries. That call sets firstMonth, which both the entry x values and the
 * rotated month labels depend on. X values count months from the earliest badge month, so data
 * running from December into January stays in order. Y values run from 1 to 4 for neutral up to
 * gold, and the level labels are indexed by those same values.
 */
package com.melriro.telematics.awards;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.DimenResources;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.badges.Badge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class YearlyMedalChart implements AwardsListAdapter.Item {
    /**
     * All icon fields stay null until loadIcons fills them, and buildEntries copies them into
     * entries, so loadIcons has to run first.
     */
    protected Drawable placeholderIcon;
    protected Drawable negativeIcon;
    protected Drawable neutralIcon;
    protected Drawable bronzeIcon;
    protected Drawable silverIcon;
    protected Drawable goldIcon;
    protected Drawable negativePartialIcon;
    protected Drawable neutralPartialIcon;
    protected Drawable bronzePartialIcon;
    protected Drawable silverPartialIcon;
    protected Drawable goldPartialIcon;
    /**
     * Calendar month (0 to 11) of the earliest badge date. buildEntries writes it and getView
     * reads it afterwards to rotate the x-axis labels; until the first build it is 0.
     */
    private int firstMonth = 0;
    LayoutInflater inflater;
    Context context;
    HashMap<Date, Badge> badgesByDate;
    /**
     * When true, the chart stops at the current month; when false, up to 12 months of badges are
     * plotted.
     */
    private Boolean includeAllMonths;
    private Badge currentBadge;
    private View.OnTouchListener touchListener;

    /**
     * Values are chart y positions and also indices into the level labels in getView, where index
     * 0 is the empty label below neutral.
     */
    public enum MedalLevel {
        NEUTRAL(1), BRONZE(2), SILVER(3), GOLD(4);

        private int value;

        MedalLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Copies the given map so later changes to the caller's map do not reach the chart; a null map
     * gives an empty chart.
     */
    public YearlyMedalChart(Context context, Map<Date, Badge> badges, boolean includeAllMonths, Badge currentBadge, View.OnTouchListener touchListener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        if (badges != null) {
            this.badgesByDate = new HashMap<>(badges);
        } else {
            this.badgesByDate = new HashMap<>();
        }

        this.includeAllMonths = includeAllMonths;
        this.currentBadge = currentBadge;
        this.touchListener = touchListener;
    }

    private List<Entry> buildEntries() {

        List<Entry> entries = new ArrayList<>();
        if (!badgesByDate.isEmpty()) {
            // The TreeSet orders dates from earliest to latest, so dates.first() is the start
            // month and the entries come out in time order.
            SortedSet<Date> dates = new TreeSet<>(badgesByDate.keySet());

            Iterator<Date> iter = dates.iterator();

            // handle data that spans Dec and the next January.
            Calendar firstCal = Calendar.getInstance();
            firstCal.setTime(dates.first());
            firstMonth = firstCal.get(Calendar.MONTH);
            // Example: the earliest badge is in November (10) and the current month is February
            // (1), so monthsElapsed gives 1 - 10 + 12 + 1 = 4 points, for November through
            // February.
            int monthsElapsed = includeAllMonths ? monthsElapsed(Calendar.getInstance().get(Calendar.MONTH), firstMonth) : 12;
            // The post-decrement checks the count before lowering it, so the loop takes at most
            // monthsElapsed dates. It also stops early when there are fewer dates than that.
            while (iter.hasNext() && monthsElapsed-- >= 1) {
                Date aDate = iter.next();
                Calendar cal = Calendar.getInstance();
                cal.setTime(aDate);
                Badge badge = badgesByDate.get(aDate);
                Entry mEntry;
                if (badge != null) {
                    // The tier comes from the badge's effective level, and the current month uses
                    // the partial icons so that a month still in progress looks different.
                    Badge.Tier badgeTier = Badge.Tier.fromValue(badge.getEffectiveLevel());
                    int y = 1;
                    Drawable icon;
                    if (badge.isCurrentMonth()) {
                        switch (badgeTier) {
                            case GOLD:
                                y = MedalLevel.GOLD.getValue();
                                icon = goldPartialIcon;
                                break;
                            case SILVER:
                                y = MedalLevel.SILVER.getValue();
                                icon = silverPartialIcon;
                                break;
                            case BRONZE:
                                y = MedalLevel.BRONZE.getValue();
                                icon = bronzePartialIcon;
                                break;
                            case NEUTRAL:
                                y = MedalLevel.NEUTRAL.getValue();
                                icon = neutralPartialIcon;
                                break;
                            // A negative tier is plotted at neutral height and told apart only by
                            // its icon, because the y axis has no level below neutral.
                            case NEGATIVE:
                                y = MedalLevel.NEUTRAL.getValue();
                                icon = negativePartialIcon;
                                break;
                            default:
                                y = MedalLevel.NEUTRAL.getValue();
                                icon = placeholderIcon;
                                break;
                        }
                    } else {
                        switch (badgeTier) {
                            case GOLD:
                                y = MedalLevel.GOLD.getValue();
                                icon = goldIcon;
                                break;
                            case SILVER:
                                y = MedalLevel.SILVER.getValue();
                                icon = silverIcon;
                                break;
                            case BRONZE:
                                y = MedalLevel.BRONZE.getValue();
                                icon = bronzeIcon;
                                break;
                            case NEUTRAL:
                                y = MedalLevel.NEUTRAL.getValue();
                                icon = neutralIcon;
                                break;
                            case NEGATIVE:
                                y = MedalLevel.NEUTRAL.getValue();
                                icon = negativeIcon;
                                break;
                            default:
                                y = MedalLevel.NEUTRAL.getValue();
                                icon = placeholderIcon;
                                break;
                        }
                    }
                    // The x value is the number of months after firstMonth. For January with
                    // firstMonth 10, that is 0 - 10 + 12 = 2.
                    mEntry = new Entry(monthOffset(cal.get(Calendar.MONTH), firstMonth, false), y, icon);
                } else {
                    // A date whose map value is null is still plotted, at neutral height with the
                    // placeholder icon.
                    mEntry = new Entry(
                            monthOffset(cal.get(Calendar.MONTH), firstMonth, false), 1, placeholderIcon);
                }

                entries.add(mEntry);

            }

        }
        return entries;
    }

    /**
     * Each drawable is cast to BitmapDrawable and scaled to a square whose side is the
     * medal_chart_icon_radius dimension, truncated to whole pixels. Any non-bitmap resource here
     * would fail the cast.
     */
    private void loadIcons() {
        Bitmap white = ((BitmapDrawable) ContextCompat.getDrawable(context, DrawableResources.icon_white_small)).getBitmap();
        Bitmap neutral = ((BitmapDrawable) ContextCompat.getDrawable(context, DrawableResources.icon_neutral_small)).getBitmap();
        Bitmap bronze = ((BitmapDrawable) ContextCompat.getDrawable(context, DrawableResources.icon_bronze_small)).getBitmap();
        Bitmap silver = ((BitmapDrawable) ContextCompat.getDrawable(context, DrawableResources.icon_silver_small)).getBitmap();
        Bitmap gold = ((BitmapDrawable) ContextCompat.getDrawable(context, DrawableResources.icon_gold_small)).getBitmap();
        Bitmap negative = ((BitmapDrawable) ContextCompat.getDrawable(context, DrawableResources.icon_negative_small)).getBitmap();
        Bitmap negativePartial = ((BitmapDrawable) ContextCompat.getDrawable(context, DrawableResources.icon_negative_small__partial)).getBitmap();
        Bitmap neutralPartial = ((BitmapDrawable) ContextCompat.getDrawable(context, DrawableResources.icon_neutral_small__partial)).getBitmap();
        Bitmap bronzePartial = ((BitmapDrawable) ContextCompat.getDrawable(context, DrawableResources.icon_bronze_small__partial)).getBitmap();
        Bitmap silverPartial = ((BitmapDrawable) ContextCompat.getDrawable(context, DrawableResources.icon_silver_small__partial)).getBitmap();
        Bitmap goldPartial = ((BitmapDrawable) ContextCompat.getDrawable(context, DrawableResources.icon_gold_small__partial)).getBitmap();

        int iconRadius = (int) context.getResources().getDimension(DimenResources.medal_chart_icon_radius);
        placeholderIcon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(white, iconRadius, iconRadius, true));
        neutralIcon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(neutral, iconRadius, iconRadius, true));
        bronzeIcon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bronze, iconRadius, iconRadius, true));
        silverIcon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(silver, iconRadius, iconRadius, true));
        goldIcon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(gold, iconRadius, iconRadius, true));
        negativeIcon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(negative, iconRadius, iconRadius, true));

        neutralPartialIcon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(neutralPartial, iconRadius, iconRadius, true));
        bronzePartialIcon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bronzePartial, iconRadius, iconRadius, true));
        silverPartialIcon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(silverPartial, iconRadius, iconRadius, true));
        goldPartialIcon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(goldPartial, iconRadius, iconRadius, true));
        negativePartialIcon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(negativePartial, iconRadius, iconRadius, true));
    }

    @Override
    public AwardsListAdapter.ItemType getItemType() {
        return AwardsListAdapter.ItemType.LIST_ITEM;
    }


    @Override
    public View getView(Resources resources, LayoutInflater layoutInflater, int i, View convertView, ViewGroup viewGroup) {

        // A new layout is inflated on every call, and the passed convertView and layoutInflater
        // are not used.
        View mView = inflater.inflate(LayoutRes.chart_year_header, null);
        TextView label = mView.findViewById(ViewIds.chart_year_title);

        // Has to run before buildEntries, or entries would hold null icons.
        loadIcons();
        LineChart chart = mView.findViewById(ViewIds.chart);
        chart.clear();

        // Besides returning the points, this sets firstMonth, which the label rotation further
        // down relies on.
        List<Entry> entries = buildEntries();

        // With no badges, the chart and its title are hidden, but the axes are still set up on the
        // hidden chart.
        if (!entries.isEmpty()) {
            label.setText(context.getString(StringResourceIds.charts_yearly_title));
            LineDataSet dataSet = new LineDataSet(entries, "");

            dataSet.setDrawCircles(false);
            dataSet.setDrawCircleHole(false);
            // For line entry
            dataSet.setColor(ContextCompat.getColor(context, ColorRes.chart_yearly_medal_line_color));
            dataSet.setDrawValues(false);
            dataSet.setDrawHighlightIndicators(false);
            LineData data = new LineData(dataSet);
            chart.setData(data);
            chart.getLegend().setEnabled(false);
            chart.getDescription().setEnabled(false);

            chart.getAxisLeft().removeAllLimitLines();
            label.setVisibility(View.VISIBLE);
            chart.setVisibility(View.VISIBLE);
        } else {
            chart.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
        }

        final String[] months = {context.getString(StringResourceIds.shortened_january), context.getString(StringResourceIds.shortened_february),
                context.getString(StringResourceIds.shortened_march), context.getString(StringResourceIds.shortened_april),
                context.getString(StringResourceIds.shortened_may), context.getString(StringResourceIds.shortened_june),
                context.getString(StringResourceIds.shortened_july), context.getString(StringResourceIds.shortened_august),
                context.getString(StringResourceIds.shortened_september), context.getString(StringResourceIds.shortened_october),
                context.getString(StringResourceIds.shortened_november), context.getString(StringResourceIds.shortened_december)};

        // rotate the month labels so that the first data month is at index 0
        ArrayList<String> monthList = new ArrayList<>(Arrays.asList(months));
        // Puts months[i] at index (i - firstMonth) mod 12, so it matches the x values from
        // monthOffset. Example: with firstMonth 10, Nov goes to index 0, Dec to 1 and Jan to 2.
        for (int i1 = 0; i1 < 12; i1++) {
            String aValString = months[i1];
            int rotatedIndex = i1 - firstMonth;
            if (rotatedIndex < 0)
                rotatedIndex += 12;
            monthList.set(rotatedIndex, aValString);
        }

        ValueFormatter formatter = new ValueFormatter() {

            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // The axis range is fixed at 0 to 11 with a step of 1, so the cast index stays
                // within the 12 labels.
                return monthList.get((int) value);
            }
        };

        // Indexed by y value: 0 is blank, then neutral, bronze, silver and gold match MedalLevel
        // values 1 to 4.
        final String[] levels = {"", context.getString(StringResourceIds.medal_chart_neutral_item),
                context.getString(StringResourceIds.bronze), context.getString(StringResourceIds.silver),
                context.getString(StringResourceIds.gold)};

        ValueFormatter levelFormatter = new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return levels[(int) value];
            }
        };

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(300f);
        xAxis.setGranularity(1f); // only intervals of 1
        xAxis.setGranularityEnabled(true);
        xAxis.setValueFormatter(formatter);
        // A fixed range of 0 to 11 keeps all 12 month slots on the axis even when fewer months
        // hold data.
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(11f);
        xAxis.setLabelCount(12, false);
        xAxis.setSpaceMin(30f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(true);
        leftAxis.setGranularity(1f); // only intervals of 1
        leftAxis.setValueFormatter(levelFormatter);
        leftAxis.setDrawLabels(true);
        // A fixed range of 0 to 4 keeps every level label in place and keeps levelFormatter's
        // index within levels.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(4f);
        leftAxis.setXOffset(20);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false); // no right axis

        chart.setPinchZoom(false); // disable pinch zooming
        chart.setDoubleTapToZoomEnabled(false);
        chart.setVisibleXRangeMinimum(1f);
        chart.setVisibleYRangeMinimum(1f, YAxis.AxisDependency.LEFT);
        chart.animateXY(1000, 1000);
        chart.setDragEnabled(false);
        chart.setExtraBottomOffset(20);
        // Chart touches go to the listener from the constructor, which may be null.
        chart.setOnTouchListener(touchListener);
        chart.notifyDataSetChanged();

        return mView;
    }

    /**
     * Months after currentMonth, wrapped into 0 to 11; for example 2 with base 10 gives 2 - 10 +
     * 12 = 4. The addCurrent argument does not affect the result.
     */
    public int monthOffset(int monthVal, int currentMonth, boolean addCurrent) {
        return (monthVal - currentMonth) < 0 ? monthVal - currentMonth + 12 : monthVal - currentMonth;
    }

    /**
     * Counts months from currentMonth to monthVal, with both ends included and a wrap past
     * December; the same month gives 1.
     */
    public int monthsElapsed(int monthVal, int currentMonth) {
        return (monthVal - currentMonth) < 0 ? (monthVal - currentMonth + 12) + 1 : (monthVal - currentMonth) + 1;
    }
}
