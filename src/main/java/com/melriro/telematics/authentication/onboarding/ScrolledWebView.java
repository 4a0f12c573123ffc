package com.melriro.telematics.authentication.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells a listener when it scrolls and knows how far down it can scroll, so a
 * screen can wait until the user has read to the end.
 */
public class ScrolledWebView extends WebView {

    public interface ScrollListener {
        void onWebScrollChanged(int left, int top, int oldLeft, int oldTop);
    }

    private ScrollListener scrollListener;
    private int maxScrollTop;

    public ScrolledWebView(Context context) {
        super(context);
    }

    public ScrolledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrolledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnWebScrollChangedListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Computes the largest scroll offset from the page's current height; call it again when the
     * page grows.
     */
    public void updateMaxScrollTop() {
        maxScrollTop = Math.max(0, computeVerticalScrollRange() - getHeight());
    }

    public int getMaxScrollTop() {
        return maxScrollTop;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (scrollListener != null) {
            scrollListener.onWebScrollChanged(left, top, oldLeft, oldTop);
        }
    }
}
