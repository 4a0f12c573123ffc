/*
 * Shows the address of one end of a trip in a text view with an optional progress spinner. The end
 * is the start point or the last route point, chosen by the boundary given at construction. bind
 * shows the point's cached label at once, or looks the address up in the background, stores the
 * formatted result back on the point and then shows it. hide only collapses the view.
 */
package com.melriro.telematics.trips.address;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.data.TripScore;

import core.geo.location.GeoAddress;
import core.geo.location.BackgroundLocationHelper;

public class TripAddressView {
    private final TripScore.TripBoundary kind;
    private final TextView addressView;
    private final ProgressBar progressBar;

    public TripAddressView(TripScore.TripBoundary kind, TextView addressView, ProgressBar progressBar) {
        this.kind = kind;
        this.addressView = addressView;
        this.progressBar = progressBar;
    }

    /**
     * Posts to the view so the text and spinner change on the UI thread even when this is called
     * from the lookup callback. A null text shows the address-unavailable string, and the spinner
     * is hidden in both cases.
     */
    private void showAddress(final String text) {
        if (addressView != null) {
            addressView.post(
                    () -> {
                        if (text != null) {
                            addressView.setText(text);
                        } else {
                            addressView.setText(StringResourceIds.address_unavailable);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    public void bind(Context context, TripScore trip) {
        // With no trip the view is hidden; a missing view makes the whole call a no-op.
        if (addressView == null || trip == null) {
            if (addressView != null) {
                addressView.setVisibility(View.GONE);
            }
        } else {
            addressView.setVisibility(View.VISIBLE);
            // Any boundary other than TRIP_START uses the last route point.
            TripScore.Coordinate point = (kind == TripScore.TripBoundary.TRIP_START) ? trip.getStartPoint() : trip.getLastRoutePoint();
            if (point != null) {
                if (point.hasLabel()) {
                    showAddress(point.getLabel());
                }
                if (!point.hasLabel()) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // Resolve the address in the background and show it once it is known
                    BackgroundLocationHelper.lookupAddress(
                            context,
                            point.toLatLng(),
                            result -> {
                                if (result != null) {
                                    // Storing the label on the point caches it, so a later bind of
                                    // the same trip skips the lookup. A null result leaves the
                                    // point unlabelled, and the unavailable text is shown.
                                    point.setLabel(result.format(context, GeoAddress.Format.TRIP));
                                }
                                showAddress(((point.hasLabel())?  point.getLabel(): null));
                            });
                }
            }
        }
    }

    public void hide() {
        if (addressView != null) {
            addressView.setVisibility(View.GONE);
        }
    }
}
