/*
 * Control bar for a paged wizard with left, right and done image buttons and a page indicator. Its
 * layout is inflated into itself in the constructor. Each button forwards clicks to one optional
 * listener. The setters return the bar so calls can be chained, and showing, hiding and enabling
 * the buttons is left to the caller.
 */
package com.melriro.telematics.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.ViewPager;

import com.melriro.telematics.drawables.ActivityLayoutIds;
import com.melriro.telematics.drawable.ViewIds;
import com.rd.PageIndicatorView;

public class WizardControlBar extends RelativeLayout {
  /**
   * Callback for the three buttons; each click calls exactly one of these methods.
   */
  public interface WizardListener {
    void onLeftClicked();
    void onRightClicked();
    void onDoneClicked();
  }

  private final AppCompatImageButton leftButton;
  private final AppCompatImageButton rightButton;
  private final AppCompatImageButton doneButton;
  private final PageIndicatorView pageIndicator;

  /**
   * May be null, in which case clicks are ignored; setting a new listener replaces the old one.
   */
  private WizardListener listener;

  public WizardControlBar(Context context, AttributeSet attrs) {
    // Delegates with a default style of 0 so all setup lives in one constructor.
    this(context, attrs, 0);
  }

  public WizardControlBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Initialize layout
    RelativeLayout.inflate(context, ActivityLayoutIds.wizard_control_bar, this);

    // Setup buttons
    leftButton = (AppCompatImageButton)findViewById(ViewIds.left_button);
    // The inflate call must come first, since these lookups search the inflated children.
    rightButton = (AppCompatImageButton)findViewById(ViewIds.right_button);
    doneButton = (AppCompatImageButton)findViewById(ViewIds.done_button);
    pageIndicator = (PageIndicatorView)findViewById(ViewIds.page_indicator);

    // Buttons should have a listener too
    leftButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checked at click time, so a listener set after construction is still picked up.
        if (listener != null) {
          listener.onLeftClicked();
        }
      }
    });

    rightButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onRightClicked();
        }
      }
    });

    doneButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onDoneClicked();
        }
      }
    });
  }

  public WizardControlBar setLeftEnabled(boolean isEnabled) {
    leftButton.setEnabled(isEnabled);
    return this;
  }

  public WizardControlBar setDoneEnabled(boolean isEnabled) {
    doneButton.setEnabled(isEnabled);
    return this;
  }

  public WizardControlBar setRightEnabled(boolean isEnabled) {
    rightButton.setEnabled(isEnabled);
    return this;
  }

  /**
   * Binds the indicator to the pager so the indicator follows the pager's current page.
   */
  public WizardControlBar setViewPager(ViewPager viewPager) {
    pageIndicator.setViewPager(viewPager);
    return this;
  }

  public WizardControlBar setListener(WizardListener listener) {
    this.listener = listener;
    return this;
  }

  /**
   * Sets visibility and enabled state together, so a hidden button can still be left enabled; GONE
   * frees its space in the bar.
   */
  public WizardControlBar setLeftVisible(boolean isVisible, boolean isEnabled) {
    leftButton.setVisibility(isVisible ? VISIBLE : GONE);
    setLeftEnabled(isEnabled);
    return this;
  }

  public WizardControlBar setDoneVisible(boolean isVisible, boolean isEnabled) {
    doneButton.setVisibility(isVisible ? VISIBLE : GONE);
    setDoneEnabled(isEnabled);
    return this;
  }

  public WizardControlBar setRightVisible(boolean isVisible, boolean isEnabled) {
    rightButton.setVisibility(isVisible ? VISIBLE : GONE);
    setRightEnabled(isEnabled);
    return this;
  }
}
