/*
 * Full-screen dialog that shows a loading layout over the current screen, using a transparent
 * progress style.
 */
package com.melriro.telematics.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.StyleResources;

public class LoadingDialog extends Dialog {

  public LoadingDialog(Context context) {
    super(context, StyleResources.FullscreenTransparentProgressDialog);
  }

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    setContentView(LayoutRes.item_loading_fullscreen);
    // Taps outside the content do not close the dialog.
    setCanceledOnTouchOutside(false);
    // Clears the window background so that only the inflated layout is drawn over the screen
    // behind it.
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
  }
}
