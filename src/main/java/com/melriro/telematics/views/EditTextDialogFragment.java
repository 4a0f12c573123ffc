/*
 * Shows a themed alert dialog with a text field and passes the trimmed, non-empty text to a
 * registered listener. The dialog is built in onCreateDialog. onStart then replaces the positive
 * button's click handling so that empty input keeps the dialog open. The cancel button just
 * dismisses it.
 */
package com.melriro.telematics.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.StyleResources;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.profile.EditProfileActivity;

public class EditTextDialogFragment extends DialogFragment {

  /**
   * Key under which callers pass a replacement message in the fragment arguments.
   */
  public static final String ARG_KEY = EditProfileActivity.class.getSimpleName();

  private EditText inputField;
  private OnNameEnteredListener listener;

  public void setListener(OnNameEnteredListener listener) {
    this.listener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final View dialogView = LayoutInflater
        .from(getContext())
        .inflate(LayoutRes.view_dialog_edit_text, null);

    inputField = (EditText)dialogView.findViewById(ViewIds.input_text);

    String message = getString(StringResourceIds.display_name_required_message);
    // When arguments exist, the message comes only from ARG_KEY, so arguments that lack that key
    // give a null message rather than the default one.
    if (getArguments() != null) {
      message = getArguments().getString(ARG_KEY);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), StyleResources.CustomDialogTheme);
    builder.setTitle(getString(StringResourceIds.display_name_required));
    builder.setMessage(message);
    builder.setView(dialogView);
    builder.setPositiveButton(getString(StringResourceIds.OK), null);
    builder.setNegativeButton(getString(StringResourceIds.cancel), null);
    return builder.create();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The buttons exist only once the dialog is shown, so the handler is attached here and not in
    // onCreateDialog. A handler set through the builder would dismiss the dialog on every press.
    final AlertDialog dialog = (AlertDialog) getDialog();
    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    positiveButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Trimming means input made only of spaces counts as empty, so the press does nothing and
        // the dialog stays open.
        String input = inputField.getText().toString().trim();
        boolean isInputPresent = !input.isEmpty();
        if (isInputPresent) {
          // With no listener the valid name is dropped, but the dialog still closes.
          if (listener != null) {
            listener.onNameEntered(input);
          }
          dialog.dismiss();
        }
      }
    });
  }

  public interface OnNameEnteredListener {
    void onNameEntered(final String name);
  }
}
