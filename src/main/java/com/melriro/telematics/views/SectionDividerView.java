/*
 * Compound divider that inflates a header text and top and bottom lines into itself, and lets
 * callers set the header text or hide the top line.
 */
package com.melriro.telematics.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;

public class SectionDividerView extends LinearLayout {

  private TextView headerText;
  private View topLine;

  public SectionDividerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Inflating with this view as root attaches the layout's children here, so the lookups below
    // search them.
    SectionDividerView.inflate(context, LayoutRes.incident_report_section_divider, this);

    headerText = (TextView)findViewById(ViewIds.divider_header_text);
    topLine    = findViewById(ViewIds.divider_top_line);
    findViewById(ViewIds.divider_bottom_line);
  }

  /**
   * Hidden views use GONE so they free their space; a null view is ignored.
   */
  private void setViewVisible(boolean isVisible, View view) {
    if (view != null) {
      if (isVisible) {
        view.setVisibility(View.VISIBLE);
      } else {
        view.setVisibility(View.GONE);
      }
    }
  }

  public void hideTopLine() {
    setViewVisible(false, topLine);
  }

  /**
   * Does nothing when the layout has no header view.
   */
  public void setDividerText(String text) {
    if (headerText != null) {
      headerText.setText(text);
    }
  }
}
