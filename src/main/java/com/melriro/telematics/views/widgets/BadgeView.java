package com.melriro.telematics.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melriro.telematics.drawables.ActivityLayoutIds;
import com.melriro.telematics.StyleableRes;
import com.melriro.telematics.drawable.ViewIds;

/**
 * Three stacked image layers: background, overlay and icon. The background and the icon keep a
 * tint colour that is reapplied whenever their drawable changes.
 */
public class BadgeView extends ConstraintLayout {
    private ImageView backgroundView;
    private ImageView overlayView;
    private ImageView iconView;
    private int baseColor = Color.BLACK;
    private int iconColor = Color.WHITE;

    /**
     * A widget where background, overlay and icon can all be swapped and colorized.
     *
     * @param context The {@link Context} to inflate from
     * @param attrs   The attributes for the widget
     */
    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    /**
     * Drawables are set only when their attribute is present, so the layout's own images stay
     * otherwise. Both colours are always applied, defaulting to black and white, and the icon
     * scale defaults to 0.5.
     */
    private void initView(Context context, AttributeSet attrs, int styleId) {
        inflate(context, ActivityLayoutIds.badge_view, this);

        backgroundView = findViewById(ViewIds.badge_background);
        iconView = findViewById(ViewIds.badge_icon);
        overlayView = findViewById(ViewIds.badge_overlay);

        // styleId is passed on as the default style attribute.
        TypedArray customAttrs = getContext().obtainStyledAttributes(attrs, StyleableRes.BadgeView, styleId, 0);

        if (customAttrs.hasValue(StyleableRes.BadgeView_badgeBaseDrawable))
            setBaseDrawable(customAttrs.getDrawable(StyleableRes.BadgeView_badgeBaseDrawable));
        setBaseColor(customAttrs.getColor(StyleableRes.BadgeView_badgeBaseColor, baseColor));

        if (customAttrs.hasValue(StyleableRes.BadgeView_badgeIconDrawable))
            setIconDrawable(customAttrs.getDrawable(StyleableRes.BadgeView_badgeIconDrawable));
        setIconColor(customAttrs.getColor(StyleableRes.BadgeView_badgeIconColor, iconColor));
        setIconScale(customAttrs.getFloat(StyleableRes.BadgeView_badgeIconScale, 0.5f));

        if (customAttrs.hasValue(StyleableRes.BadgeView_badgeDrawable))
            setOverlayDrawable(customAttrs.getDrawable(StyleableRes.BadgeView_badgeDrawable));

        // Recycled only after the last attribute has been read.
        customAttrs.recycle();
    }

    /**
     * Colorize the background of the widget, tinting {@link #setBaseDrawable(Drawable)} if applicable.
     *
     * @param baseColor The color to stamp over the background image
     * @return This (for chaining)
     */
    public BadgeView setBaseColor(int baseColor) {
        this.baseColor = baseColor;
        backgroundView.setImageTintList(ColorStateList.valueOf(baseColor));
        return this;
    }

    /**
     * Change the background drawable.
     *
     * @param baseDrawable The background base drawable
     * @return This (for chaining)
     */
    public BadgeView setBaseDrawable(Drawable baseDrawable) {
        backgroundView.setImageDrawable(baseDrawable);
        backgroundView.setVisibility(baseDrawable != null ? View.VISIBLE : View.GONE);
        // The stored colour is reapplied so a newly set drawable gets the current tint.
        setBaseColor(baseColor);
        return this;
    }

    /**
     * Set the image of the layer over the background layer.
     *
     * @param overlayDrawable The overlay drawable
     * @return This (for chaining)
     */
    public BadgeView setOverlayDrawable(Drawable overlayDrawable) {
        overlayView.setImageDrawable(overlayDrawable);
        overlayView.setVisibility(overlayDrawable != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public BadgeView setIconColor(int color) {
        iconColor = color;
        iconView.setImageTintList(ColorStateList.valueOf(color));
        return this;
    }

    /**
     * Change the icon {@link Drawable}
     *
     * @param iconDrawable The new icon
     * @return This (for chaining)
     */
    public BadgeView setIconDrawable(Drawable iconDrawable) {
        iconView.setImageDrawable(iconDrawable);
        iconView.setVisibility(iconDrawable != null ? View.VISIBLE : View.GONE);
        // The stored icon colour is reapplied so a new icon is tinted like the old one.
        setIconColor(iconColor);
        return this;
    }

    /**
     * @param percentage The percentage of width that the icon should cover, between 0 and 1
     * @return This (for chaining)
     */
    public BadgeView setIconScale(float percentage) {
        // The cast needs the icon to have ConstraintLayout params. Otherwise it throws
        // ClassCastException.
        ConstraintLayout.LayoutParams params = (LayoutParams) iconView.getLayoutParams();
        params.matchConstraintPercentWidth = percentage;
        // The params are set again so the new value takes effect through a layout pass.
        iconView.setLayoutParams(params);
        return this;
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }
}
