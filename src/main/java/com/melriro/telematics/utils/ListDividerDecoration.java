/*
 * Reads the theme's listDivider drawable once, then reserves space below each qualifying row in
 * getItemOffsets and paints the drawable into that space in onDraw. Both ask hasDivider, so the
 * gap and the drawing always match.
 */
package com.melriro.telematics.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider below the rows of a vertical list, like a ListView does.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean dividerAfterLast;

    public ListDividerDecoration(Context context) {
        this(context, true);
    }

    /**
     * With dividerAfterLast false the last row gets no divider below it.
     */
    public ListDividerDecoration(Context context, boolean dividerAfterLast) {
        TypedArray attributes = context.obtainStyledAttributes(new int[] {android.R.attr.listDivider});
        // The drawable is null when the theme sets no listDivider; hasDivider then answers false,
        // and no row gets a gap or a drawing.
        divider = attributes.getDrawable(0);
        attributes.recycle();
        this.dividerAfterLast = dividerAfterLast;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // Example: with 5 items and dividerAfterLast false, positions 0 to 3 get a divider and
        // position 4 gets none; a row without an adapter position gets none.
        return divider != null && position != RecyclerView.NO_POSITION
                && (dividerAfterLast || position < parent.getAdapter().getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? divider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // The space from getItemOffsets lies below the row's bottom margin, so the
                // drawable starts there and spans the list's width inside its horizontal padding.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + divider.getIntrinsicHeight());
                divider.draw(canvas);
            }
        }
    }
}
