package com.melriro.utility.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for the maker's drawable helper.
 */
public final class DrawableHelper {
    private DrawableHelper() {
    }

    /**
     * Draws the resource tinted with the color into a width x height pixel bitmap.
     */
    public static Drawable createTintedDrawable(Context context, int drawableRes, int width, int height, int color) {
        Drawable source = ContextCompat.getDrawable(context, drawableRes).mutate();
        source.setTint(color);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        source.setBounds(0, 0, width, height);
        source.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
