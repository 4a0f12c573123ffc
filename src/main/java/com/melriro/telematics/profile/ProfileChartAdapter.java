/*
 * Drives an expandable list in which each group is a (ChartKey, StatisticScore) pair: the group
 * header shows the key's name with an arrow, and the single child shows a LineChart of daily
 * scores across a 12-month x axis, the high and average scores, and a dashed line at the average.
 * The arrow drawables are created once in the constructor and shared by every header. Child views
 * are recycled, so getChildView resets the chart and texts before binding new data. Expanding a
 * group sends an analytics event through Navigator that depends on the key's type.
 */
package com.melriro.telematics.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.navigation.Navigator;
import com.melriro.telematics.profile.ChartKey;
import com.melriro.utility.android.DrawableHelper;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

class ProfileChartAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * In each pair, first is the group key (a null key is handled in getGroupView and
     * onGroupExpanded) and second is the statistics (a null value leaves the no-data view
     * showing).
     */
    private List<Pair<ChartKey, StatisticScore>> groupScores;
    private Drawable arrowDownDrawable, arrowUpDrawable;

    ProfileChartAdapter(Context context, List<Pair<ChartKey, StatisticScore>> groupScores) {
        this.context = context;
        this.groupScores = groupScores;
        loadArrowDrawables();
    }

    /**
     * Both 60x60 black-tinted arrows are built once here and reused by every header bind instead
     * of being recreated per row.
     */
    private void loadArrowDrawables() {
        arrowDownDrawable = DrawableHelper.createTintedDrawable(context, DrawableResources.ic_arrow_drop_down_black_24dp, 60, 60, Color.BLACK);
        arrowUpDrawable = DrawableHelper.createTintedDrawable(context, DrawableResources.ic_arrow_drop_up_black_24dp, 60, 60, Color.BLACK);

    }

    /**
     * The child position is ignored because each group has exactly one child, its statistics.
     */
    @Override
    public Object getChild(int carPosition, int statisticsPosition) {
        return groupScores.get(carPosition).second;
    }

    @Override
    public long getChildId(int carPosition, int statisticsPosition) {
        return statisticsPosition;
    }

    /**
     * A recycled convertView still holds the previous group's chart, texts and limit lines, so
     * everything is cleared and the no-data text is shown before the new data is bound.
     */
    @Override
    public View getChildView(int carPosition, final int statisticsPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutRes.chart_car_group, null);
        }
        LineChart chart = (LineChart) convertView.findViewById(ViewIds.car_chart_details);
        chart.getAxisLeft().setTextColor(ContextCompat.getColor(context, ColorRes.primary_textColor));
        chart.getLegend().setTextColor(ContextCompat.getColor(context, ColorRes.primary_textColor));
        chart.getXAxis().setTextColor(ContextCompat.getColor(context, ColorRes.primary_textColor));
        chart.setNoDataTextColor(ContextCompat.getColor(context, ColorRes.primary_textColor));
        chart.setNoDataText("");
        // Clears the x-axis limit lines here; the left-axis limit lines are cleared further down
        // before the average line is added.
        chart.getXAxis().removeAllLimitLines();
        final TextView noDataTextView = (TextView) convertView.findViewById(ViewIds.chart_no_data_text_view);

        TextView highScoreView = (TextView) convertView.findViewById(ViewIds.high_score_number);
        TextView averageScoreView = (TextView) convertView.findViewById(ViewIds.average_score_number);
        highScoreView.setText("");
        averageScoreView.setText("");
        chart.clear();
        noDataTextView.setVisibility(View.VISIBLE);

        StatisticScore scoreStat = groupScores.get(carPosition).second;
        if (scoreStat != null) {
            List<DailyScore> dailyScores = scoreStat.getDailyScores();
            highScoreView.setText(String.valueOf(scoreStat.getHighScore()));
            averageScoreView.setText(String.valueOf(scoreStat.getAverageScore()));

            // Uses UTC so the month and day taken from each date do not shift with the device's
            // local offset.
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            List<Entry> entries = new ArrayList<>();
            for (int i = 0; i < dailyScores.size(); i++) {
                cal.setTime(dailyScores.get(i).getDate());
                // month index plus the day as a fraction of the month
                float x;
                // Places each day inside its month's unit slot; for example, March 15 gives 2 +
                // 15/32 ≈ 2.47 and December 31 gives 11 + 31/32 ≈ 11.97. Dividing by 32 keeps the
                // fraction below 1 for every day, so no point reaches the next month's tick.
                x = cal.get(Calendar.MONTH) + cal.get(Calendar.DAY_OF_MONTH) / 32f;
                entries.add(new Entry(x, dailyScores.get(i).getScore()));
            }
            // The no-data text is hidden only when there is at least one point to draw.
            if (!entries.isEmpty()) {
                noDataTextView.setVisibility(View.GONE);
            }
            LineDataSet dataSet;

            dataSet = new LineDataSet(entries, "");
            int roundAverageScore = scoreStat.getAverageScore();

            dataSet.setDrawCircles(false);
            dataSet.setDrawCircleHole(false);
            dataSet.setColor(ContextCompat.getColor(context, ColorRes.chart_line_color));
            dataSet.setDrawValues(false);

            dataSet.setDrawFilled(true);
            dataSet.setFillColor(ContextCompat.getColor(context, ColorRes.chart_fill_color));

            dataSet.setDrawHighlightIndicators(false);

            LineData lineData = new LineData(dataSet);
            chart.setData(lineData);
            chart.getLegend().setEnabled(false);
            chart.getDescription().setEnabled(false);

            // Drawn across the chart at the integer average score, as dashes of 10 with gaps of
            // 15.
            LimitLine averageScoreLine = new LimitLine(roundAverageScore);
            averageScoreLine.enableDashedLine(10f, 15f, 0f);
            averageScoreLine.setLineColor(ContextCompat.getColor(context, ColorRes.chart_daily_score_average_line_color));
            averageScoreLine.setLineWidth(2f);

            // Ordered January to December so index 0–11 matches Calendar.MONTH.
            final String[] months = {context.getString(StringResourceIds.shortened_january), context.getString(StringResourceIds.shortened_february),
                    context.getString(StringResourceIds.shortened_march), context.getString(StringResourceIds.shortened_april),
                    context.getString(StringResourceIds.shortened_may), context.getString(StringResourceIds.shortened_june),
                    context.getString(StringResourceIds.shortened_july), context.getString(StringResourceIds.shortened_august),
                    context.getString(StringResourceIds.shortened_september), context.getString(StringResourceIds.shortened_october),
                    context.getString(StringResourceIds.shortened_november), context.getString(StringResourceIds.shortened_december)};
            final List<String> chartMonths = new ArrayList<>(Arrays.asList(months));
            // Truncates x to a month index, so 2.47 is labelled with the March string; the tick at
            // 12 gets an empty label because no thirteenth month exists.
            ValueFormatter formatter = new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    if (value >= 12) {
                        return "";
                    }
                    return chartMonths.get((int) value);
                }
            };

            XAxis xAxis = chart.getXAxis();
            // A 25-unit dash followed by a 1500-unit gap draws only a short stub of each vertical
            // grid line.
            xAxis.enableGridDashedLine(25f, 1500f, 0f);
            xAxis.setGridColor(ContextCompat.getColor(context, ColorRes.chart_colors_grid_line));
            xAxis.setGridLineWidth(1f);
            xAxis.setAxisLineWidth(1f);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setLabelRotationAngle(300f);
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);
            xAxis.setValueFormatter(formatter);
            // With bounds 0 to 12, granularity 1 and 13 labels, each month boundary gets its own
            // tick.
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(12f);
            xAxis.setLabelCount(13, false);

            AxisBase leftAxis = chart.getAxisLeft();
            leftAxis.setDrawAxisLine(true);
            leftAxis.setAxisLineWidth(1f);
            leftAxis.setGridLineWidth(1f);
            leftAxis.removeAllLimitLines();
            leftAxis.setLabelCount(13, false);
            leftAxis.setGranularity(1f);
            leftAxis.addLimitLine(averageScoreLine);
            leftAxis.setDrawLabels(true);
            // The y range is fixed at 0 to 100 rather than fitted to the data.
            leftAxis.setAxisMinimum(0f);
            leftAxis.setAxisMaximum(100f);

            YAxis rightAxis = chart.getAxisRight();
            // The right axis shows labels but no axis line or grid lines.
            rightAxis.setDrawAxisLine(false);
            rightAxis.setAxisLineWidth(1f);
            rightAxis.setEnabled(true);
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawLabels(true);

            // Zoom and drag are turned off so the chart stays static inside the scrolling list.
            chart.setPinchZoom(false);
            chart.setVisibleXRangeMinimum(1f);
            chart.setVisibleYRangeMinimum(10f, YAxis.AxisDependency.LEFT);
            chart.setExtraBottomOffset(15f);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setDragEnabled(false);
        }
        // The tag holds the child position.
        convertView.setTag(statisticsPosition);
        // Runs in both branches so the chart redraws after clear() even when there is no data.
        chart.notifyDataSetChanged();
        return convertView;
    }

    @Override
    public int getChildrenCount(int carPosition) {
        // One chart child per existing pair, otherwise no children.
        if (groupScores != null && groupScores.get(carPosition) != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public Object getGroup(int carPosition) {
        return groupScores.get(carPosition).first;
    }

    @Override
    public int getGroupCount() {
        if (groupScores != null) {
            return groupScores.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int carPosition) {
        return carPosition;
    }

    @Override
    public View getGroupView(int carPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only the first pair is checked: if its key is null, every group gets an empty
        // FrameLayout instead of a header.
        if (groupScores.get(0).first == null) {
            return new FrameLayout(context);
        } else {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(LayoutRes.chart_car_header, null);
            }
            String vehicleName = groupScores.get(carPosition).first.getName();
            final TextView tv = (TextView) convertView.findViewById(ViewIds.chart_car_header_text);
            tv.setText(vehicleName);
            ImageView indicator = (ImageView) convertView.findViewById(ViewIds.chart_header_indicator);
            // An expanded group shows the up arrow and brand-coloured text; a collapsed group
            // shows the down arrow and normal text colour.
            if (isExpanded) {
                indicator.setImageDrawable(arrowUpDrawable);
                tv.setTextColor(ContextCompat.getColor(context, ColorRes.primary_brand));
            } else {
                tv.setTextColor(ContextCompat.getColor(context, ColorRes.primary_textColor));
                indicator.setImageDrawable(arrowDownDrawable);
            }
            convertView.setTag(carPosition);
            return convertView;
        }
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Reports the expansion through the Navigator. A VEHICLE key sends the vehicle event. A USER
     * key compares the stored user id with the key's id to tell whether the chart belongs to the
     * signed-in user, and sends nothing when no id is stored. A null key is reported as the
     * current user's chart.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);

        final ChartKey chartKey = (ChartKey) getGroup(groupPosition);
        final Navigator navigator = AnalyticsFactory.create(context);
        if (chartKey != null) {
            switch (chartKey.getType()) {
                case VEHICLE:
                    navigator.onVehicleChartExpanded();
                    break;
                case USER:
                    String userId = SessionManager.loadUserId(context);
                    if (userId != null) {
                        boolean isCurrentUser = userId.equals(chartKey.getId());
                        navigator.onUserChartExpanded(isCurrentUser);
                    }
                    break;
                default:
                    break;
            }
        } else {
            navigator.onUserChartExpanded(true);
        }
    }
}
