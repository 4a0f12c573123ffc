/*
 * Header view that inflates its own layout in every constructor and shows a total count as plain
 * text.
 */
package com.melriro.telematics.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;

public class TripDetailsExpandedTotalHeader extends RelativeLayout {
  private TextView totalText;

  public TripDetailsExpandedTotalHeader(Context context) {
    super(context);
    initViews();
  }

  public TripDetailsExpandedTotalHeader(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public TripDetailsExpandedTotalHeader(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  private void initViews() {
    // Inflates into this view, so the lookup below finds the inflated child.
    RelativeLayout.inflate(getContext(), LayoutRes.view_trip_details_expanded_total_header, this);

    totalText = (TextView) findViewById(ViewIds.trip_details_expanded_total);
  }

  /**
   * Writes the number in plain decimal form with no grouping, so 1500 shows as "1500".
   */
  public void setTotalEvents (int total) {
    totalText.setText(Integer.toString(total));
  }

}
