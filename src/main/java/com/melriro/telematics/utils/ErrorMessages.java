/*
 * Shows and hides a banner view inside a given root layout, for connectivity and other messages.
 * The banner may begin as a ViewStub that is inflated on first show; after that it is found by its
 * own id. showMessage and showHtmlMessage both route through showMessageInternal, which either
 * sets the text and makes the banner visible, or hides it and clears its click listener.
 * showNoConnection also attaches a click that opens the system settings screen.
 */
package com.melriro.telematics.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.views.widgets.StatusBannerView;

public class ErrorMessages {

    static View inflateNoConnection(View root) {
        if (root!=null) {
            // A stub that is still present means the banner has never been shown, so it is
            // inflated now. Once inflated, the stub is gone from the layout and the view is looked
            // up by view_no_connection. Returns null for a null root or when neither id is found.
            View stub = root.findViewById(ViewIds.viewstub_no_connection);
            if (stub==null) {
                return root.findViewById(ViewIds.view_no_connection);
            } else {
                return ((ViewStub) stub).inflate();
            }
        }
        return null;
    }

    public static View hideNoConnection(View root) {
        View simpleMessage = null;
        if (root!=null) {
            simpleMessage = root.findViewById(ViewIds.view_no_connection);
            if (simpleMessage!=null) {
                // Clearing the listener means a banner shown again later for another message no
                // longer opens settings.
                simpleMessage.setOnClickListener(null);
                simpleMessage.setVisibility(View.GONE);
            }
        }
        return simpleMessage;

    }

    public static View showMessage(View root, CharSequence text, boolean showMessage) {
        return showMessageInternal(root, text, showMessage, false);
    }

    protected static View showMessageInternal(View root, CharSequence text, boolean showMessage, boolean isHtml) {
        View simpleMessage;
        if (showMessage) {
            simpleMessage = inflateNoConnection(root);
            if (simpleMessage == null) {
                return null;
            }
            TextView txt = simpleMessage.findViewById(ViewIds.banner_txt);
            if (txt != null) {
                if (isHtml) {
                    // The text is converted to a String before HTML parsing, so any spans it
                    // already carried are dropped.
                    txt.setText(Html.fromHtml(text.toString()));
                } else {
                    txt.setText(text);
                }
            }
            simpleMessage.setVisibility(View.VISIBLE);
        } else {
            simpleMessage = hideNoConnection(root);
        }

        return simpleMessage;
    }

    public static View showHtmlMessage(View root, CharSequence text, boolean showMessage) {
        return showMessageInternal(root, text, showMessage, true);
    }

    public static View showNoConnectionIfOffline(Context context, View root) {
        // The banner is shown when the network is not connected and hidden when it is.
        return showNoConnection(context, root, !ApiClient.isNetworkConnected(context.getApplicationContext()));
    }

    public static View showNoConnection(final Context context, View root, boolean show) {
        // The HTML is parsed here and passed down the plain-text path, so the spans it produces
        // are kept on the banner.
        View errorBanner = showMessage(root, Html.fromHtml(context.getString(StringResourceIds.no_connection_check_settings)), show);
        if (show && errorBanner != null) {
            errorBanner.setOnClickListener(v -> {
                context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            });
        }

        return errorBanner;
    }

    /**
     * Banner view that passes onboarding_error_view as its layout to StatusBannerView; the
     * two-argument constructor lets it be inflated from XML.
     */
    public static class ErrorMessageView extends StatusBannerView {

        public ErrorMessageView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ErrorMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr, LayoutRes.onboarding_error_view);
        }
    }
}
