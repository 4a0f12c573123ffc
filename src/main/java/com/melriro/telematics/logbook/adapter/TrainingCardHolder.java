/*
 * Holds the views of the training card row in the logbook list and drives its progress animation
 * and close button. The constructor disables the progress bar for user input and posts one
 * animation from 0 to targetProgress, which runs after the view is laid out, so targetProgress
 * must be set before that runnable runs. The close button forwards clicks to a
 * TrainingCardListener and darkens its image while pressed.
 */
package com.melriro.telematics.logbook.adapter;

import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.drawable.ViewIds;

public class TrainingCardHolder extends RecyclerView.ViewHolder {
    private TrainingCardListener listener;
    public TextView primaryText, secondaryText, tripCountText;
    public ProgressBar progressBar;
    public ImageView closeButton;
    /**
     * Read when the posted runnable runs, not at construction.
     */
    public float progressFraction;
    public int targetProgress;

    public TrainingCardHolder(final View itemView, final TrainingCardListener listener) {
        super(itemView);
        this.listener = listener;
        primaryText = (TextView) itemView.findViewById(ViewIds.training_card_tv_primary_text);
        secondaryText = (TextView) itemView.findViewById(ViewIds.training_card_tv_secondary_text);
        tripCountText = (TextView) itemView.findViewById(ViewIds.training_card_tv_number_of_trips);
        progressBar = (SeekBar) itemView.findViewById(ViewIds.driver_learning_period_progress_bar);
        // Disabling the bar stops the user from dragging it.
        progressBar.setEnabled(false);
        // Posted once per holder, so rebinding the holder later does not replay the animation.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                int width = progressBar.getWidth();
                float padding = width*progressFraction;
                if (padding < 0) {
                    padding = 0;
                }
                if (progressFraction >= 1) {
                    padding = progressBar.getWidth();
                }
                try {
                    // Animates the progress property from 0 to targetProgress over one second,
                    // slowing toward the end.
                    final ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, targetProgress);
                    animation.setDuration(1000); // 1 second
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                } catch(NumberFormatException e){
                    System.out.println("[TrainingCardHolder] Could not animate progress bar: " + e);
                }

            }
        });
        closeButton = (ImageView)itemView.findViewById(ViewIds.btn_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the close button does nothing.
                    if (TrainingCardHolder.this.listener != null) {
                        TrainingCardHolder.this.listener.onClose();
                    }
                }
            });
            closeButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // A color filter darkens the image on press and is cleared on release or
                    // cancel.
                    switch(motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ImageView iv = (ImageView)view;
                            iv.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            iv.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            ImageView view1 = (ImageView)view;
                            view1.getDrawable().clearColorFilter();
                            view1.invalidate();
                        break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires.
                    return false;
                }
            });
        }
    }

    /**
     * Notified when the close button is tapped.
     */
    public interface TrainingCardListener {
        void onClose();
    }
}
