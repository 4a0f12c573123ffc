/*
 * Recycler row holder that shows a score either as a badge gauge or as an overall score wheel,
 * together with a breakdown of component scores. The constructor flag picks which of the two top
 * views is visible. The bind methods copy data from a badge or from a scores object into the
 * views.
 */
package com.melriro.telematics.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.BaseScore;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.scores.Scores;

public class ScoreViewHolder extends RecyclerView.ViewHolder {

  private Badgeometer badgeometer;
  private ScoreWheel scoreWheel;
  private ComponentScoreView componentScoreView;
  /**
   * Fixed at construction; later binds do not change which top view is shown.
   */
  private boolean showBadge = false;

  public ScoreViewHolder(View view, boolean showBadge) {
    super(view);
    this.showBadge = showBadge;
    bindViews();
  }

  private void bindViews() {
    badgeometer = (Badgeometer) itemView.findViewById(ViewIds.badge_score_badgeometer);
    scoreWheel = (ScoreWheel) itemView.findViewById(ViewIds.overall_score);
    componentScoreView = (ComponentScoreView) itemView.findViewById(ViewIds.component_score);

    // Exactly one of the two views is visible, and the hidden one is GONE so it takes no space.
    if (showBadge) {
      badgeometer.setVisibility(View.VISIBLE);
      scoreWheel.setVisibility(View.GONE);
    } else {
      scoreWheel.setVisibility(View.VISIBLE);
      badgeometer.setVisibility(View.GONE);
    }
  }

  /**
   * A null badge leaves the views as they were. The score wheel is still updated even when badge
   * mode hides it.
   */
  public void bindBadge(Badge badge) {
    if (badge != null) {
      if (badgeometer != null) {
        badgeometer.setBadge(badge, badge.maximumValues);
      }
      if (componentScoreView != null) {
        componentScoreView.setScrollWheels(badge.getScore());
      }
      if (scoreWheel != null) {
        scoreWheel.setScore(badge.getScore().getOverallScore());
      }
    }
  }

  /**
   * Converts the scores object into a BaseScore for the component view. A missing component
   * becomes 0, so scores with no braking entry show a braking score of 0.
   */
  public void bindScores(Scores scores) {
    if (scores != null) {
      if (componentScoreView != null) {
        BaseScore baseScore = new BaseScore();
        baseScore.setOverallScore(scores.getOverallScore());
        baseScore.setAccelerationScore((scores.getAcceleration() != null) ? scores.getAcceleration().getValue() : 0);
        baseScore.setBrakingScore((scores.getBraking() != null) ? scores.getBraking().getValue() : 0);
        baseScore.setCorneringScore((scores.getCornering() != null) ? scores.getCornering().getValue() : 0);
        // The pay score is set only when present; otherwise it keeps whatever value BaseScore
        // starts with.
        if (scores.hasPaydScore()) {
          baseScore.setPaydScore(scores.getPayd().getValue());
        }
        baseScore.setSpeedScore((scores.getSpeed() != null) ? scores.getSpeed().getValue() : 0);
        componentScoreView.setScrollWheels(baseScore);
      }
      if (scoreWheel != null) {
        // overall score wheel
        scoreWheel.setScore(scores.getOverallScore());
      }
    }
  }

}
