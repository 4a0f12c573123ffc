package com.melriro.telematics.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.DrivingEventType;
import com.melriro.telematics.data.BaseScore;

import java.util.Map;

/**
 * A row of small score wheels, one for each component score the app is configured to show
 * (AppConfig.getComponentScores), in that order.
 */
public class ComponentScoreView extends LinearLayout {

    public ComponentScoreView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ComponentScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the wheels with those of the given score.
     */
    public void setScrollWheels(BaseScore score) {
        removeAllViews();
        Map<DrivingEventType, Integer> components = score.getScoreMap(AppConfig.getInstance(getContext()).getComponentScores());
        for (Map.Entry<DrivingEventType, Integer> component : components.entrySet()) {
            LittleDonut donut = new LittleDonut(getContext());
            donut.bindScore(component.getKey(), component.getValue());
            addView(donut, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
