/*
 * Wraps a swipeable view pager in a layout that lets the user drag past its last page, and calls a
 * listener when that drag covers the full width. onInterceptTouchEvent watches each gesture and
 * takes it over once a leftward drag beyond the touch slop starts on the last page. onTouchEvent
 * then shifts the whole layout through applyOverScroll. On release, ScrollRunnable animates the
 * layout out to a full width or back to zero, sending each frame through applyOverScroll as well.
 * touchStartX, overScrolling and scrollPercent carry the gesture state between these steps.
 */
package com.melriro.telematics.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.melriro.telematics.drawable.ViewIds;

import androidx.core.view.ViewCompat;

public class OverScrollViewPager extends RelativeLayout {

    public interface OnOverScrollListener {
        void onOverScroll();
    }

    private OnOverScrollListener listener;

    private SwipeableViewPager viewPager = null;
    /**
     * Stays true from the move that qualifies as an over-scroll until the next ACTION_DOWN, and
     * while true the pager receives no events.
     */
    private boolean overScrolling = false;

    private float touchStartX = 0;
    /**
     * Fraction of the width the layout is scrolled, 0 to 1 for leftward drags; on release it
     * decides between settling out and settling back.
     */
    private float scrollPercent = 0;

    private int touchSlop;

    public OverScrollViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverScrollViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = createViewPager();
        addView(viewPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private float getScrollPercent() {
        // Example: width 1000 and scrollX 250 give 25, then 0.25.
        float position = getScrollX() * 100f / getWidth();
        return position / 100f;
    }

    private boolean isAtLastPage() {
        SwipeableViewPager pager = getOverScrollView();
        PagerAdapter adapter = pager.getAdapter();
        // Every condition must hold, so a missing or empty adapter, or a pager with swiping turned
        // off, never counts as the last page.
        return adapter != null && adapter.getCount() > 0 &&
                pager.isSwipeEnabled() &&
                pager.getCurrentItem() == adapter.getCount() - 1;
    }

    private SwipeableViewPager createViewPager() {
        SwipeableViewPager youtubeViewPager = new SwipeableViewPager(getContext(), null);
        youtubeViewPager.setId(ViewIds.swipeable_view_pager);
        return youtubeViewPager;
    }

    private void animateSettleOut(float fromX) {
        // The target -getWidth() is a delta, which applyOverScroll turns into scrollX equal to the
        // width, a fraction of exactly 1, so the listener fires on the final frame.
        this.post(new ScrollRunnable((int) fromX, -getWidth(), 300, new AccelerateInterpolator()));
    }

    private void applyOverScroll(float fromX) {
        // Rightward drags give a positive delta and are ignored, so the layout never scrolls right
        // of its rest position.
        if(isPullingLeft(fromX)) {
            // Negating the delta moves content left by the drag distance: a delta of -300 gives
            // scrollX 300.
            scrollTo((int) -fromX, 0);
            scrollPercent = getScrollPercent();
            if (viewPager.getAdapter() != null) {
                // Reports the offset past the last page to the pager's own page-scroll handling,
                // so it follows the drag.
                viewPager.onPageScrolled(viewPager.getAdapter().getCount()-1, scrollPercent, 0);
            }
            if (isFullyOverScrolled()) {
                listener.onOverScroll();
            }
        }
    }

    private boolean isFullyOverScrolled() {
        // Exact equality means a hand drag rarely triggers it; the end frame of animateSettleOut
        // lands on it exactly.
        return scrollPercent == 1f;
    }

    private boolean isPullingLeft(float deltaX) {
        return deltaX <= 0;
    }

    private void animateSettleBack(float fromX) {
        this.post(new ScrollRunnable((int) fromX, 0, 300, new AccelerateInterpolator()));
    }

    public SwipeableViewPager getOverScrollView() {
        return viewPager;
    }

    public void setOverScrollListener(final OnOverScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getX();
                overScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (overScrolling) {
                    break;
                }
                float deltaX = ev.getX() - touchStartX;
                // Only a leftward drag longer than the slop, made while the pager shows its last
                // page, is taken over; anything else stays with the pager.
                overScrolling = Math.abs(deltaX) > touchSlop && isAtLastPage() && deltaX < 0;
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return overScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        float deltaX = ev.getX() - touchStartX;
        switch(action) {
            case MotionEvent.ACTION_MOVE:
                applyOverScroll(deltaX);
                break;
            case MotionEvent.ACTION_UP:
                // Example: width 1000, released at scrollX 600 gives 0.6, so the layout slides
                // out; at 400 it springs back.
                if(scrollPercent > 0.5f) {
                    animateSettleOut(deltaX);
                } else {
                    animateSettleBack(deltaX);
                }
                overScrolling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture springs back from wherever the layout currently sits.
                animateSettleBack(-getScrollX());
                overScrolling = false;
                break;
        }
        return true;
    }

    final class ScrollRunnable implements Runnable {
        private final Interpolator interpolator;
        private final int fromPosition;
        private final int toPosition;
        private final long duration;
        /**
         * -1 marks that no frame has run yet; the first run only records the start time and
         * schedules the next frame.
         */
        private long startTime = -1;
        private int lastPosition = -1;

        ScrollRunnable(int fromPosition, int toPosition, long duration, Interpolator interpolator) {
            this.fromPosition = fromPosition;
            this.toPosition = toPosition;
            this.interpolator = interpolator;
            this.duration = duration;
        }

        @Override
        public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Elapsed time as a fraction of the duration, scaled to 0..1000
                long normalizedTime = 1000 * (System.currentTimeMillis() - startTime) / duration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                // Example: from -600 to -1000 with half the time gone, the default accelerate
                // curve gives 0.25, so deltaX is round(400 * 0.25) = 100 and the new position is
                // -700.
                final int deltaX = Math.round((fromPosition - toPosition)
                        * interpolator.getInterpolation(normalizedTime / 1000f));
                int newPosition = fromPosition - deltaX;
                lastPosition = newPosition;
                applyOverScroll(newPosition);
            }
            // When the clamped time reaches 1000 the interpolation is 1 and the position equals
            // toPosition, ending the loop.
            if (toPosition != lastPosition) {
                ViewCompat.postOnAnimation(OverScrollViewPager.this, this);
            }
        }
    }

}
