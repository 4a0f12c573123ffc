/*
 * Shows where a driver's score sits in a peer group's range and animates it into place.
 * newInstance stores the argument bundle, and onCreate reads the score, minimum, median and
 * maximum from it and clamps the score. onCreateView fills in the tick labels and the message
 * saying whether the score is above or below the median. onStart then moves the seek bar and score
 * label up from the minimum, with a background thread counting steps and a main-thread Handler
 * applying them.
 */
package com.melriro.telematics;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.GoogleAnalyticsHelper;
import com.melriro.telematics.data.ScreenshotSharer;
import com.melriro.telematics.views.UntouchableSeekBar;

public class PeerComparisonFragment extends Fragment
{

	private int groupMin;
	private int groupMedian;
	private int groupMax;
	private int animationProgress = 0;
	private int score = 0;
	private UntouchableSeekBar scoreSeekBar;
	private TextView scoreText;
	private Handler handler;
	private ScreenshotSharer shareHelper;

	public static PeerComparisonFragment newInstance(final Bundle params)
	{
		final PeerComparisonFragment fragment = new PeerComparisonFragment();
		fragment.setArguments(params);
		return fragment;
	}

	public void shareComparison()
	{
		shareHelper.shareView(getView().findViewById(ViewIds.peer_comparison_scrollview), this.getActivity(), false);
		GoogleAnalyticsHelper.getTracker(this.getActivity()).send(new HitBuilders.EventBuilder().setCategory("PeerComparison").setAction("sharing").build());
	}

	@Override
	public void onCreate(final Bundle savedState)
	{
		super.onCreate(savedState);
		final Bundle arguments = this.getArguments();
		// A missing score key reads as 0, and the group values fall back to 100, 10 and 75. The
		// arguments must already be set, as newInstance does, because they are read without a null
		// check.
		score = arguments.getInt("com.melriro.telematics.score");
		groupMax = arguments.getInt("com.melriro.telematics.groupmax", 100);
		groupMin = arguments.getInt("com.melriro.telematics.groupmin", 10);
		groupMedian = arguments.getInt("com.melriro.telematics.groupmedian", 75);
		// Clamps into [groupMin..groupMax]: with the defaults, 5 becomes 10 and 130 becomes 100,
		// and each such change is logged as an error. If groupMin exceeds groupMax, the outer max
		// wins and the score becomes groupMin.
		final int clamped = Math.max(groupMin, Math.min(groupMax, score));
		if (score != clamped)
		{
			Log.e("PeerComparisonFragment", String.format("Score is out of range: %d in peer group [%d..%d]", score, groupMin, groupMax));
		}
		score = clamped;
		shareHelper = new ScreenshotSharer(this.getContext());
	}

	@Override
	public View onCreateView(
									final LayoutInflater inflater,
									final ViewGroup container,
									final Bundle savedInstanceState)
	{
		final View v = inflater.inflate(LayoutRes.peer_group_comparison, container, false);
		scoreSeekBar = (UntouchableSeekBar) v.findViewById(ViewIds.score_progressbar);
		scoreText = (TextView) v.findViewById(ViewIds.driverscore);
		// Starts at groupMin, which is also the first frame of the animation.
		scoreText.setText(String.valueOf(groupMin));

		final TextView awardView = (TextView) v.findViewById(ViewIds.award_view);
		final View share_button = v.findViewById(ViewIds.peer_score_share);
		((TextView) v.findViewById(ViewIds.lowtickscore)).setText(String.valueOf(groupMin));
		((TextView) v.findViewById(ViewIds.hightickscore)).setText(String.valueOf(groupMax));
		((TextView) v.findViewById(ViewIds.mediantickscore)).setText(String.valueOf(groupMedian));

		share_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				shareComparison();
			}
		});
		// Created here on the main thread, so runnables posted from the animation thread run where
		// the views may be touched.
		handler = new Handler();


		final int distanceFromMedian = Math.abs(score - groupMedian);
		// A score equal to the median counts as higher, with a distance of 0. Example: score 60
		// against median 75 uses lowerThanAverage, with 15 as both the plural count and the format
		// argument.
		awardView.setText(score < groupMedian ?
										getResources().getQuantityString(StringPluralResources.lowerThanAverage, distanceFromMedian, distanceFromMedian) :
										getResources()
										.getQuantityString(StringPluralResources.higherThanAverage, distanceFromMedian, distanceFromMedian));

		scoreSeekBar.setFocusable(false);
		scoreSeekBar.setFocusableInTouchMode(false);

		final View share_layout = v.findViewById(ViewIds.share_layout);
		// The inflated layout may lack share_layout, hence the null check.
		if(share_layout != null) {
			share_layout.setVisibility(AppConfig.getInstance(this.getActivity()).isSharingEnabled() ? View.VISIBLE : View.GONE);
		}

		return v;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The seek bar spans only the group's range, so progress 0 stands for groupMin.
		final int MAX_VALUE = groupMax - groupMin;
		scoreSeekBar.setMax(MAX_VALUE);
		final Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				updateScoreText();
				// One step every 30 ms: a score of 40 with groupMin 10 takes 30 steps, about 0.9
				// s. animationProgress is a field, so a later onStart resumes from its last value.
				while (animationProgress < score - groupMin)
				{
					try
					{
						Thread.sleep(30);
					}
					catch (final InterruptedException e)
					{
						Thread.currentThread().interrupt();
					}
					animationProgress++;
					updateScoreText();
				}
			}

			// Show the score with animation
			void updateScoreText()
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						scoreSeekBar.setProgress(animationProgress);
						// The margin below is the bar's left edge plus its width times
						// progress/max, less half the label width; Math.max(1, ...) avoids
						// dividing by zero when the range is empty. Example: left 20, right 420,
						// progress 30 of 90 gives 20 + 12000/90 = 153 in integer math, then 113
						// for an 80-pixel label.
						scoreText.setText(String.valueOf(groupMin + animationProgress));
						// Calculate the text's new position and update
						// based on its size
						final int pos = scoreSeekBar.getLeft() + (scoreSeekBar.getRight() - scoreSeekBar.getLeft()) * scoreSeekBar.getProgress() / Math.max(1, scoreSeekBar.getMax())
										- scoreText.getWidth() / 2;
						Log.d("PeerComparisonFragment", "textPos " + pos);

						final RelativeLayout.LayoutParams textLp = (RelativeLayout.LayoutParams) scoreText.getLayoutParams();
						textLp.setMargins(pos, 0, 0, 0);
						scoreText.setLayoutParams(textLp);

					}
				});
			}
		});
		t.start();
	}
}
