/*
 * Binds a list of driving summary cards, with an optional header card followed by one card per
 * summary. Callers set the header, summaries and chart entries, then the adapter reads them lazily
 * on each bind, so changes show only after the list is notified. When a header is present, it
 * takes position 0, shows the policy-year title, and is the only card with the expandable chart
 * list. Every other card is titled with the summary's month in UTC. All cards share the trips,
 * time, distance and average speed rows, with distance and speed formatted in the configured
 * length units.
 */
package com.melriro.telematics.profile;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.utils.DateTimeUtils;
import com.melriro.telematics.views.CustomExpandableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class DrivingHistoryAdapter extends RecyclerView.Adapter<DrivingHistoryAdapter.SummaryViewHolder> {
    private List<DrivingSummary> summaries;
    private Context context;
    /**
     * Built from a localized pattern resource and pinned to UTC, so a summary date is labelled
     * with its UTC month whatever the device time zone.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Each pair is a chart key and its score, kept in insertion order. The whole list is handed to
     * the header card's chart adapter on every bind.
     */
    private List<Pair<ChartKey, StatisticScore>> chartEntries;
    /**
     * When non-null, this shifts every summary down by one position, and getItemCount adds one for
     * it.
     */
    private DrivingSummary headerSummary;

    DrivingHistoryAdapter(Context context) {
        super();
        this.context = context;
        dateFormat = new SimpleDateFormat(this.context.getString(StringResourceIds.driving_history_long_month_format), Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("utc"));
        chartEntries = new ArrayList<>();

    }

    /**
     * Add new chart
     */
    void addChartEntry(ChartKey key, StatisticScore score) {
        chartEntries.add(new Pair<>(key, score));
    }

    public void clearChartEntries() {
        chartEntries.clear();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public void onBindViewHolder(SummaryViewHolder holder, int position) {
        final DrivingSummary summary;
        // Position 0 is the header card only while a header summary is set; without one, position
        // 0 is the first summary.
        if (position == 0 && headerSummary != null) {
            holder.titleView.setText(context.getString(StringResourceIds.driving_history_policy_year));
            //do not focus on charts cards
            holder.chartsView.setFocusable(false);

            holder.chartsView.setVisibility(View.VISIBLE);

            //display charts for this position
            final ProfileChartAdapter adapter = new ProfileChartAdapter(context, chartEntries);
            holder.chartsView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // When the first entry's key is null, group 0 starts expanded.
            if (!chartEntries.isEmpty() && chartEntries.get(0).first == null) {
                holder.chartsView.expandGroup(0);
            }

            //assign data to the card at current position
            summary = headerSummary;
        } else {
            // Maps a list position to a summary index. For example, with a header and position 2,
            // the index is 1; without a header, position 2 reads index 2.
            final int position_new = headerSummary != null ? position - 1 : position;
            summary = summaries.get(position_new);
            Date d = summary.getDate();
            String formattedDate = dateFormat.format(d);
            holder.titleView.setText(formattedDate);

            //charts are only shown on the header card
            holder.chartsView.setVisibility(View.GONE);

        }

        holder.tripsValue.setText(String.valueOf(summary.getTripCount()));

        // The duration is narrowed to int before being formatted.
        holder.timeValue.setText(DateTimeUtils.formatDuration(context, (int) summary.getDuration()));

        AppConfig appConfig = AppConfig.getInstance(context);

        holder.distanceValue.setText(appConfig.getLengthUnits().formatDistance(context, summary.getDistance()));

        holder.avgSpeedValue.setText(appConfig.getLengthUnits().formatSpeed(context, summary.getAverageSpeed()));

    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(context).inflate(LayoutRes.list_item_driving_history, parent, false);
        return new SummaryViewHolder(view);
    }

    void setSummaries(List<DrivingSummary> summaries) {
        this.summaries = summaries;
    }

    void setHeaderSummary(DrivingSummary headerSummary) {
        this.headerSummary = headerSummary;
    }

    @Override
    public int getItemCount() {
        // A null or empty summary list counts as zero rows. For example, a header plus three
        // summaries gives 4; a header alone gives 1.
        return (org.apache.commons.collections4.CollectionUtils.isEmpty(summaries) ? 0 : summaries.size()) + (headerSummary != null ? 1 : 0);
    }

    /**
     * Each row layout holds a label in text1 and a value in text2. Labels are set once here, and
     * values are filled in on each bind.
     */
    static class SummaryViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final TextView tripsValue;
        final TextView timeValue;
        final TextView distanceValue;
        final TextView avgSpeedValue;

        final CustomExpandableListView chartsView;

        final View tripsRow;
        final View distanceRow;
        final View timeRow;
        final View avgSpeedRow;

        SummaryViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();

            titleView = (TextView) itemView.findViewById(ViewIds.title_tv);

            tripsRow = itemView.findViewById(ViewIds.trips);
            tripsRow.setFocusable(true);
            ((TextView) tripsRow.findViewById(android.R.id.text1)).setText(context.getString(StringResourceIds.driving_history_trips));
            tripsValue = tripsRow.findViewById(android.R.id.text2);

            distanceRow = itemView.findViewById(ViewIds.distance);
            ((TextView) distanceRow.findViewById(android.R.id.text1)).setText(context.getString(StringResourceIds.driving_history_distance_driven));
            distanceValue = (TextView) distanceRow.findViewById(android.R.id.text2);

            timeRow = itemView.findViewById(ViewIds.time);
            ((TextView) timeRow.findViewById(android.R.id.text1)).setText(context.getString(StringResourceIds.driving_history_time));
            timeValue = timeRow.findViewById(android.R.id.text2);

            avgSpeedRow = itemView.findViewById(ViewIds.avg_speed);
            ((TextView) avgSpeedRow.findViewById(android.R.id.text1)).setText(context.getString(StringResourceIds.driving_history_average_speed));
            avgSpeedValue = (TextView) avgSpeedRow.findViewById(android.R.id.text2);

            chartsView = itemView.findViewById(ViewIds.car_charts);

            itemView.findViewById(ViewIds.car_profile_extra_space);

        }
    }
}
