/*
 * A text view that renders HTML set either through the ims_html layout attribute or through
 * setHtml; passing null to setHtml clears the text.
 */
package com.melriro.telematics.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.melriro.telematics.StyleableRes;

import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ImsHtmlTextView extends HtmlTextView {
    public ImsHtmlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setHtml(CharSequence contents) {
        if (contents != null) {
            super.setHtml(contents.toString());
        } else {
            super.setText(null);
        }
    }

    public ImsHtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // HTML from the layout attribute is rendered with an HtmlResImageGetter, so img tags can
        // load images from the app's resources; setHtml calls do not use that getter.
        if (attrs != null) {
            TypedArray customAttrs = context.obtainStyledAttributes(attrs, StyleableRes.ImsHtmlTextView);
            String html = customAttrs.getString(StyleableRes.ImsHtmlTextView_ims_html);
            if (html != null) {
                super.setHtml(html, new HtmlResImageGetter(context));
            }
            customAttrs.recycle();
        }
    }
}
