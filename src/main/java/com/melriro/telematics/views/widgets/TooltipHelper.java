package com.melriro.telematics.views.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shows a short message, such as a validation error or a hint, in a bubble below a view. A tap
 * anywhere or a few seconds close it.
 */
public class TooltipHelper {
    private static final long SHOW_MILLIS = 6000;

    public static void show(final View anchor, String text) {
        if (anchor == null || text == null) {
            return;
        }
        TextView message = new TextView(anchor.getContext());
        message.setText(text);
        message.setTextColor(Color.WHITE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, anchor.getResources().getDisplayMetrics());
        message.setPadding(padding, padding, padding, padding);

        final PopupWindow popup = new PopupWindow(message, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0xE0303030));
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        message.setOnClickListener(v -> popup.dismiss());
        // A view not yet in a window has no token to attach the bubble to.
        if (anchor.getWindowToken() != null) {
            popup.showAsDropDown(anchor);
            anchor.postDelayed(() -> {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }, SHOW_MILLIS);
        }
    }

    /**
     * Shows the bubble at the top of the activity's content.
     */
    public static void show(Activity activity, String text) {
        show(activity.findViewById(android.R.id.content), text);
    }
}
