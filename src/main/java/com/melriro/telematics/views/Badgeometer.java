package com.melriro.telematics.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.drawable.ViewIds;

/**
 * Gauge of a day badge: five coloured arcs, one per medal level, whose ends are the level bounds,
 * a needle pointing at the day's score, the score as text, and the badge's medal in the centre.
 * The gauge runs clockwise from MIN_ANGLE to MAX_ANGLE (0 is the top).
 */
public class Badgeometer extends FrameLayout {
    private static final int MIN_ANGLE = -135;
    private static final int MAX_ANGLE = 135;
    /** The day medals by level, from 1 gold to 5 negative. */
    private static final int[] DAY_MEDALS = {DrawableResources.icon_gold_small, DrawableResources.icon_silver_small,
            DrawableResources.icon_bronze_small, DrawableResources.icon_neutral_small, DrawableResources.icon_negative_small};

    private final ImageView circle;
    private final ImageView needle;
    private final TextView needleText;
    private final PartialArcView[] arcs;

    public Badgeometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutRes.view_badgeometer, this, true);
        circle = (ImageView) findViewById(ViewIds.badgeometer_img_circle);
        needle = (ImageView) findViewById(ViewIds.badgeometer_img_needle);
        needleText = (TextView) findViewById(ViewIds.badgeometer_tv_needle);
        // From the lowest level to the highest, the order of the bounds in maximumValues.
        arcs = new PartialArcView[] {
                (PartialArcView) findViewById(ViewIds.badgeometer_arc_negative),
                (PartialArcView) findViewById(ViewIds.badgeometer_arc_neutral),
                (PartialArcView) findViewById(ViewIds.badgeometer_arc_bronze),
                (PartialArcView) findViewById(ViewIds.badgeometer_arc_silver),
                (PartialArcView) findViewById(ViewIds.badgeometer_arc_gold)};
    }

    /**
     * @param maximumValues the six level bounds: index 0 the lowest score, index i the highest
     *                      score of level 6 - i (5 negative ... 1 gold), so index 5 the top of the
     *                      scale. Anything else leaves the arcs as they are.
     */
    public void setBadge(Badge badge, int[] maximumValues) {
        int score = badge.getScoreValue();
        boolean scale = maximumValues != null && maximumValues.length == 6 && maximumValues[5] > maximumValues[0];
        if (scale) {
            for (int i = 0; i < arcs.length; i++) {
                arcs[i].setMinAngle(angleOf(maximumValues[i], maximumValues));
                arcs[i].setMaxAngle(angleOf(maximumValues[i + 1], maximumValues));
                arcs[i].invalidate();
            }
            needle.setRotation(angleOf(score, maximumValues));
        }
        needleText.setText(score >= 0 ? String.valueOf(score) : "");
        int icon = 0;
        if (Badge.Tier.fromValue(badge.getLevel()) != null) {
            icon = badge.getIcon();
        } else if (scale && score >= 0) {
            // A day's score without a badge level (the calendar's day score) shows the medal of
            // the level its score reaches on the scale.
            icon = DAY_MEDALS[levelOf(score, maximumValues) - 1];
        }
        if (icon > 0) {
            circle.setImageResource(icon);
        }
    }

    /**
     * The angle of a score on the scale, held to the scale's ends.
     */
    private static int angleOf(int score, int[] bounds) {
        int clamped = Math.max(bounds[0], Math.min(bounds[5], score));
        return MIN_ANGLE + (MAX_ANGLE - MIN_ANGLE) * (clamped - bounds[0]) / (bounds[5] - bounds[0]);
    }

    /**
     * The level of a score on the scale: that of the lowest bound it does not pass (5 negative ...
     * 1 gold; above the top of the scale, gold).
     */
    private static int levelOf(int score, int[] bounds) {
        int i = 1;
        while (i < 5 && score > bounds[i]) {
            i++;
        }
        return 6 - i;
    }
}
