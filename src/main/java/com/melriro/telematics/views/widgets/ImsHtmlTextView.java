package com.melriro.telematics.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.melriro.telematics.ui.res.StyleableIds;

import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.sufficientlysecure.htmltextview.d_2;

public class ImsHtmlTextView extends HtmlTextView {
    public ImsHtmlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setHtml(CharSequence contents) {
        // Null clears the text instead of being converted to a string.
        if (contents != null) {
            super.setHtml(contents.toString());
        } else {
            super.setText(null);
        }
    }

    public ImsHtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attrs is null when the view is created in code. In that case no ims_html attribute is
        // applied.
        if (attrs != null) {
            TypedArray customAttrs = context.obtainStyledAttributes(attrs, StyleableIds.ImsHtmlTextView);
            String html = customAttrs.getString(StyleableIds.ImsHtmlTextView_ims_html);
            if (html != null) {
                super.j(html, new d_2(context));
            }
            customAttrs.recycle();
        }
    }
}
