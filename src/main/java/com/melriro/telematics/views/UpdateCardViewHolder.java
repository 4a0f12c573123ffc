/*
 * Recycler holder for an update card with a title, detail text, an image, and either a pair of
 * buttons or a single text button. The constructor finds all views and applies a button mode. The
 * setters then fill in parts of the card, hiding the title and detail when given null. Detail text
 * that contains a matched tag pair is rendered as HTML with clickable links; other text has its
 * line breaks tidied.
 */
package com.melriro.telematics.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.ViewIds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateCardViewHolder extends RecyclerView.ViewHolder {

  private final TextView   titleText;
  private final TextView   detailText;
  private final ImageView  image;
  private final LinearLayout buttonsLayout;
  private final Button textButton;
  public  final Button leftButton;
  public  final Button rightButton;

  public UpdateCardViewHolder(View view, int buttonMode) {
    super(view);

    titleText = (TextView)view.findViewById(ViewIds.update_card_tv_title);
    detailText = (TextView)view.findViewById(ViewIds.update_card_tv_detail);
    image = (ImageView)view.findViewById(ViewIds.update_card_img);

    buttonsLayout = (LinearLayout) view.findViewById(ViewIds.update_card_buttons);
    // Both buttons are searched for inside the buttons layout, so they must be its descendants.
    leftButton = (Button) buttonsLayout.findViewById(ViewIds.update_card_button_left);
    rightButton = (Button) buttonsLayout.findViewById(ViewIds.update_card_button_right);

    textButton = (Button) view.findViewById(ViewIds.text_button);

    // Sets the initial visibility of the button pair and the text button from the mode.
    setButtonMode(buttonMode);
  }

  public CharSequence getDetailText() {
    return detailText.getText();
  }

  public void setButtons(String leftLabel,
                         String rightLabel,
                         View.OnClickListener leftListener,
                         View.OnClickListener rightListener) {
    // Shows the button pair regardless of the current mode.
    if (buttonsLayout != null) {
      buttonsLayout.setVisibility(View.VISIBLE);

      leftButton.setText(leftLabel);
      leftButton.setOnClickListener(leftListener);

      rightButton.setText(rightLabel);
      rightButton.setOnClickListener(rightListener);
    }
  }

  public void setDetailText(String str) {
    if(detailText != null) {
      if(str != null) {
        // Matches an opening tag with optional attributes, then content, then a closing tag whose
        // name matches the opening one through the backreference, such as <b>hi</b>. Since the dot
        // does not match newlines, a pair split across lines is not detected.
        Pattern regex = Pattern.compile("<(\\w+)( +.+)?>((.*))</\\1>");
        Matcher matcher = regex.matcher(str);
        if(matcher.find()) {
          detailText.setMovementMethod(LinkMovementMethod.getInstance());
          detailText.setText(Html.fromHtml(str));
        } else {
          // Collapses the whitespace around each line break to a single newline, so "a  \n   b"
          // becomes "a\nb".
          str = str.replaceAll("\\s*(\n)\\s*", "\n");
          detailText.setText(str);
        }
        detailText.setVisibility(View.VISIBLE);
      } else {
        detailText.setVisibility(View.GONE);
      }
    }
  }

  public void setImage(Context context, int id) {
    if (image != null) {
      image.setImageDrawable(context.getResources().getDrawable(id));
    }
  }

  public void setImageAlpha(float alpha) {
    if (image != null) {
      image.setAlpha(alpha);
    }
  }

  public void linkifyDetail() {
    // Works on the text already set, so call it after setDetailText.
    Linkify.addLinks(detailText, Linkify.WEB_URLS);
  }

  public void setTextButtonLabel(String textButtonLabel) {
    if (textButton != null) {
      textButton.setVisibility(View.VISIBLE);
      textButton.setText(textButtonLabel);
    }
  }

  public void setTextButtonListener(View.OnClickListener listener) {
    textButton.setOnClickListener(listener);
  }

  public void setTitle(String title) {
    if(titleText != null) {
      if(title != null) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
      } else {
        titleText.setVisibility(View.GONE);
      }
    }
  }

  public void setTitleHighlighted(boolean isHighlighted) {
    if (isHighlighted) {
      // Highlighting copies the detail text colors onto the title; otherwise the secondary text
      // color is used.
      titleText.setTextColor(detailText.getTextColors());
    } else {
      titleText.setTextColor(ColorStateList.valueOf(itemView.getContext().getResources().getColor(ColorRes.secondary_text)));
    }
  }

  /**
   * Mode 0 hides both button areas, 1 shows only the pair, and 2 shows only the text button; any
   * other value leaves visibility unchanged.
   */
  public void setButtonMode(int mode) {
    switch (mode) {
      case 0:
        buttonsLayout.setVisibility(View.GONE);
        textButton.setVisibility(View.GONE);
        break;

      case 1:
        buttonsLayout.setVisibility(View.VISIBLE);
        textButton.setVisibility(View.GONE);
        break;

      case 2:
        buttonsLayout.setVisibility(View.GONE);
        textButton.setVisibility(View.VISIBLE);
        break;
    }
  }
}
