/*
 * Runs a multi-step permission wizard in a swipeable pager: a subclass fills a WizardPageList with
 * PermissionFragment steps, and a WizardControlBar provides left, right and done buttons. Whenever
 * a page is selected or the activity starts, showStep is posted to the pager. It rechecks that
 * step's permissions and sets button visibility and forward swiping from the step's
 * isShowSettingsPrompt. Moving right needs both isShowSettingsPrompt and shouldShowRationale,
 * while finishing needs only isShowSettingsPrompt. Overscrolling past the end counts as pressing
 * done.
 */
package com.melriro.telematics;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.melriro.telematics.drawables.ActivityLayoutIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.views.PermissionFragment;
import com.melriro.telematics.views.WizardControlBar;
import com.melriro.telematics.views.widgets.OverScrollViewPager;
import com.melriro.telematics.views.widgets.SwipeableViewPager;
import com.melriro.telematics.views.widgets.WizardPageList;

import lib.common.location.LocationPriority;

public abstract class TelematicsWizardActivity extends TelematicsToolbarActivity
    implements WizardControlBar.WizardListener {
  /**
   * The step last shown by showStep; it is null until the first showStep runs.
   */
  private PermissionFragment currentStep;
  private Bundle savedState = new Bundle();
  private SwipeableViewPager pager;
  private WizardControlBar controlBar;
  private WizardPageList pagerAdapter;
  /**
   * Gates the done button together with the last-page check; nothing in this class changes it from
   * true.
   */
  private boolean allowFinish = true;
  /**
   * Set on the first scroll frame of a gesture so the swipe check in onPageScrolled runs once per
   * gesture. It is cleared when the pager goes idle or a page is selected.
   */
  private boolean scrollInProgress;

  public TelematicsWizardActivity(
      String screenName, int titleRes, int viewStubId, LocationPriority locationPriority) {
    super(
        screenName,
        titleRes,
        ActivityLayoutIds.telematics_wizard_activity,
        viewStubId,
        locationPriority);
  }

  protected boolean hasFlagExtra(String name) {
    return getIntent() != null && getIntent().getBooleanExtra(name, false);
  }

  /**
   * Called once from onCreate with the application context; pages added here receive stepListener
   * and back the pager.
   */
  protected abstract void populateSteps(Context context, WizardPageList pages);

  /**
   * Example with three pages at position 2: the left button shows, the right hides because 2 < 2
   * is false, and done shows since allowFinish is true. The second argument of each call comes
   * from the new step's flags.
   */
  protected void showStep(int position) {

    if (currentStep != null) {
      currentStep.onContextReady(this);
    }

    currentStep = pagerAdapter.getItem(position);
    currentStep.checkPermissions(this);
    controlBar.setLeftVisible(position != 0, currentStep.isShowRationale());
    controlBar.setRightVisible(
        position < pagerAdapter.getCount() - 1, currentStep.isShowSettingsPrompt());
    controlBar.setDoneVisible(
        allowFinish && position == pagerAdapter.getCount() - 1, currentStep.isShowSettingsPrompt());
    pager.setSwipingRightAllowed(currentStep.isShowSettingsPrompt());
  }

  /**
   * Runs showStep later on the UI thread through the pager's message queue, instead of inside the
   * page-change or onStart callback.
   */
  protected void showStepDelayed(final int position) {
    pager.post(
        new Runnable() {
          @Override
          public void run() {
            showStep(position);
          }
        });
  }

  private final PermissionFragment.PermissionCallbacks stepListener =
      new PermissionFragment.PermissionCallbacks() {};

  @Override
  public void onDoneClicked() {
    // Finishes only when the current step's isShowSettingsPrompt is true; otherwise done, and
    // overscroll with it, does nothing.
    if (pagerAdapter.getItem(pager.getCurrentItem()).isShowSettingsPrompt()) {
      finish();
    }
  }

  @Override
  public void onLeftClicked() {
    // Does nothing on the first page.
    if (pager.getCurrentItem() > 0) {
      pager.setCurrentItem(pager.getCurrentItem() - 1);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    OverScrollViewPager overScrollPager =
        (OverScrollViewPager) findViewById(ViewIds.pager);
    overScrollPager.setOverScrollListener(() -> onDoneClicked());
    pager = overScrollPager.getOverScrollView();
    ViewGroup controlBlock = (ViewGroup) findViewById(ViewIds.control_block);
    controlBar = findViewById(ViewIds.control_bar);
    controlBar.setViewPager(pager);
    controlBar.setListener(this);

    pagerAdapter = new WizardPageList(getSupportFragmentManager());
    // Steps are added before setAdapter, so the pager sees the full list from the start.
    populateSteps(getApplicationContext(), pagerAdapter);
    for (PermissionFragment step : pagerAdapter.getPages()) {
      step.setCallbacks(stepListener);
    }
    pager.setAdapter(pagerAdapter);
    pager.addOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // An offset below 0.5 catches the start of a drag away from position, for example 0.1.
            // Swiping forward is then blocked unless that page has both isShowSettingsPrompt and
            // shouldShowRationale true.
            if (!scrollInProgress && positionOffset < 0.5f) {
              scrollInProgress = true;
              if (!pagerAdapter.getItem(position).isShowSettingsPrompt()
                  || !pagerAdapter
                      .getItem(position)
                      .shouldShowRationale(TelematicsWizardActivity.this)) {
                pager.setSwipingRightAllowed(false);
              }
            }
          }

          @Override
          public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
              scrollInProgress = false;
            }
          }

          @Override
          public void onPageSelected(int position) {
            scrollInProgress = false;
            // Controls are refreshed for the new page only after the change settles, through the
            // posted showStep.
            showStepDelayed(position);
          }
        });

    // The showBack extra counts as false when absent; when set, Up finishes the wizard through the
    // toolbar activity's handler.
    if (hasFlagExtra("showBack")) {
      enableHomeButton();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every start and refreshes the controls for the current position.
    showStepDelayed(pager.getCurrentItem());
  }

  @Override
  public void onRightClicked() {
    // Both conditions must hold to advance. On the last page, right acts as done.
    if (pagerAdapter.getItem(pager.getCurrentItem()).isShowSettingsPrompt()
        && pagerAdapter.getItem(pager.getCurrentItem()).shouldShowRationale(this)) {
      if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
      } else {
        onDoneClicked();
      }
    }
  }
}
