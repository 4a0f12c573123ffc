/*
 * Banner view that inflates a layout into itself and offers chainable setters for its message,
 * icon, action button and cancel button. A null or zero argument hides the matching part, and a
 * null message hides the whole banner. A subclass can pass its own layout to the protected
 * constructor. The icon, action and cancel setters do nothing when findViewById found no such
 * view.
 */
package com.melriro.telematics.views.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleObserver;

import com.melriro.telematics.drawables.ActivityLayoutIds;
import com.melriro.telematics.drawable.ViewIds;

public class StatusBannerView extends RelativeLayout implements LifecycleObserver {

    private final TextView textView;
    private final ImageView iconView;
    private final TextView actionView;
    private final TextView cancelView;

    public StatusBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, ActivityLayoutIds.status_banner_view);
    }

    protected StatusBannerView(Context context, AttributeSet attrs, int defStyleAttr, int resource) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout with this view as parent and attaches it, so the lookups below
        // search the inflated children.
        RelativeLayout.inflate(context, resource, this);
        this.iconView = (ImageView) findViewById(ViewIds.status_banner_image);
        this.textView = (TextView) findViewById(ViewIds.status_banner_text);
        this.actionView = (TextView) findViewById(ViewIds.status_banner_action);
        this.cancelView = (TextView) findViewById(ViewIds.status_banner_cancel);
    }

    /**
     * Parses the text as HTML; from Android N the legacy mode is passed explicitly, while older
     * versions use the one-argument form. Null in gives null out.
     */
    protected CharSequence formatHtml(String text) {
        if (text != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(text);
            }
        } else {
            return null;
        }
    }

    public StatusBannerView setActionRes(int actionRes, final Runnable onClick) {
        setAction(getContext().getString(actionRes), onClick);
        return this;
    }

    public StatusBannerView setAction(String action, final Runnable onClick) {
        if (this.actionView != null) {
            // A null label hides the action view, and a null onClick clears any earlier click
            // listener.
            this.actionView.setVisibility(action != null ? View.VISIBLE : View.GONE);
            this.actionView.setText(action);
            this.actionView.setOnClickListener(onClick != null ? new OnClickListener() {
                public void onClick(View v) {
                    onClick.run();
                }
            } : null);
        }
        return this;
    }

    public StatusBannerView setCancelAction(final Runnable onClick) {
        if (this.cancelView != null) {
            // The cancel view shows only when a callback is given; with null it is hidden and its
            // earlier listener is not replaced.
            setCancelVisible(onClick != null);
            if (onClick != null) {
                this.cancelView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        onClick.run();
                    }
                });
            }
        }
        return this;
    }

    public StatusBannerView setTextRes(int textRes) {
        // An id of 0 becomes null, which hides the whole banner through setText.
        setText(textRes != 0 ? getContext().getString(textRes) : null);
        return this;
    }

    public StatusBannerView setText(String text) {
        // Visibility applies to the whole banner, not only the text view; on null the previous
        // text stays in place but hidden.
        setVisibility(text != null ? View.VISIBLE : View.GONE);
        if (text != null) {
            this.textView.setText(formatHtml(text));
        }
        return this;
    }

    public StatusBannerView setIconRes(int imageRes) {
        // An id of 0 means no icon and hides the icon view.
        setIcon(imageRes != 0 ? ContextCompat.getDrawable(getContext(), imageRes) : null);
        return this;
    }

    public StatusBannerView setIcon(Drawable icon) {
        if (this.iconView != null) {
            this.iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
            if (icon != null) {
                this.iconView.setImageDrawable(icon);
            }
        }
        return this;
    }

    public StatusBannerView setCancelVisible(boolean cancelVisible) {
        if (this.cancelView != null) {
            this.cancelView.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }
}
