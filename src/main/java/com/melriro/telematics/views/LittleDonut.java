/*
 * Compact score display that inflates a layout holding a text label and a ScoreWheel into this
 * LinearLayout. bindScore fills both from one driving event type and a score: the label gets the
 * type's display name, and the wheel gets the type's color resource and the score.
 */
package com.melriro.telematics.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriro.telematics.DrivingEventType;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;

public class LittleDonut extends LinearLayout {

    public LittleDonut(Context context) {
        super(context);
        initViews();
    }

    public LittleDonut(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LittleDonut(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private TextView scoreLabel;
    private ScoreWheel scoreWheel;

    private void initViews() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this view and the
        // lookups below find them; every constructor runs this.
        inflater.inflate(LayoutRes.view_little_donut, this, true);

        scoreLabel = (TextView) findViewById(ViewIds.score_label);
        scoreWheel = (ScoreWheel) findViewById(ViewIds.score_wheel);
    }

    public void bindScore(DrivingEventType eventType, int score) {
        scoreLabel.setText(eventType.getDisplayName(getContext()));
        scoreWheel.setFilledRingColor(getContext(), eventType.getColorResId());
        scoreWheel.setScore(score);
    }

}
