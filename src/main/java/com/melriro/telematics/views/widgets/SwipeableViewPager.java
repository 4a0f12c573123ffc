package com.melriro.telematics.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swipe to the next page can be switched off, for a wizard that must not move on
 * before its step is done. Swiping back always works.
 */
public class SwipeableViewPager extends ViewPager {
    private boolean swipingRightAllowed = true;
    private float touchStartX;

    public SwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether a swipe may bring in the next page.
     */
    public void setSwipingRightAllowed(boolean allowed) {
        swipingRightAllowed = allowed;
    }

    public boolean isSwipeEnabled() {
        return swipingRightAllowed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return allows(event) && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return allows(event) && super.onTouchEvent(event);
    }

    /**
     * A finger moving left drags in the next page.
     */
    private boolean allows(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();
        }
        return swipingRightAllowed || event.getAction() != MotionEvent.ACTION_MOVE || event.getX() >= touchStartX;
    }

    /**
     * Open to OverScrollViewPager, which reports its own overscroll as a scroll of the last page.
     */
    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
    }
}
