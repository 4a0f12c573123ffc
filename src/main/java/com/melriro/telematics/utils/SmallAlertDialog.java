/*
 * Retained dialog fragment that shows a title, an HTML message and up to two buttons, read from
 * the argument keys "title", "message", "positive" and "negative". show picks how to display it.
 * With no context yet, or when AppConfig asks for Holo dialogs, it posts a normal fragment show
 * and onCreateDialog builds a Holo-light AlertDialog; otherwise it shows a ConfirmDialogBuilder
 * dialog directly and this fragment is not added. Button presses and cancellation are forwarded to
 * a DialogListener held in a field, not in the arguments.
 */
package com.melriro.telematics.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.screens.ConfirmDialogBuilder;

import shared.core.util.StringUtils;

/**
 * Alert dialog fragment with an optional title, message and buttons.
 *
 */
public class SmallAlertDialog extends DialogFragment {

    /**
     * Optional; every use checks it for null first.
     */
    protected DialogListener listener;

    protected String message;
    protected String title;

    protected String positiveText;
    protected String negativeText;
    /**
     * Only compared with 0. Any non-zero value inflates LayoutRes.progress_alert_dialog, whatever
     * layout id was passed to setShowProgress.
     */
    private int showProgress = 0;
    /**
     * new Handler() binds to the looper of the thread that builds the fragment, and show posts to
     * that thread.
     */
    private Handler handler;

    public interface DialogListener {
        void onPositive();

        void onNegative();

        void onCancel();
    }

    public SmallAlertDialog() {
        // The instance is kept across configuration changes, so the listener and texts survive;
        // onDestroyView checks this flag.
        setRetainInstance(true);
        handler = new Handler();
    }

    private void showSafely(FragmentManager manager, String tag) {
        // Any exception from super.show is logged and not rethrown. It runs from a posted
        // Runnable, so there is no caller to receive it.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            Log.e("SmallAlertDialog", "display alert error", e);
        }
    }

    protected void applyMessage(AlertDialog.Builder dialogBuilder) {
        if (message != null) {
            // The message is parsed as HTML, so tags are rendered and characters such as < or & in
            // plain text may change.
            dialogBuilder.setMessage(Html.fromHtml(message));
        }
    }

    protected void applyTitle(AlertDialog.Builder dialogBuilder) {
        if (title != null) {
            dialogBuilder.setTitle(title);
        }
    }

    /**
     * Calls super.show; an IllegalStateException is rethrown, other failures are logged.
     * @param manager fragment manager
     * @param tag tag
     */
    public void showAlert(FragmentManager manager, String tag) {
        try {
            // Calls the superclass show directly, skipping the override below. The
            // Holo-or-ConfirmDialogBuilder choice and the handler post do not happen, and the
            // fragment is added right away.
            super.show(manager, tag);
        } catch (java.lang.IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            Log.e("SmallAlertDialog", "display alert error", e);
        }
    }

    protected void onPositiveClicked(DialogInterface dialog) {
        if (listener != null) {
            listener.onPositive();
        }
        // Dismissal comes after the callback, so the listener runs while the dialog is still
        // showing.
        dialog.dismiss();
    }

    public void setShowProgress(int progressBarLayout) {
        showProgress = progressBarLayout;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel();
        }
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only reached when the fragment itself is shown, through the posted path in show or
        // through showAlert.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        if (showProgress != 0) {
            dialogBuilder.setView(getActivity().getLayoutInflater().inflate(LayoutRes.progress_alert_dialog, null));
        }
        if (positiveText != null) {
            // Button labels are upper-cased with the default locale.
            dialogBuilder.setPositiveButton(positiveText.toUpperCase(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onPositiveClicked(dialog);
                        }
                    });
        }
        // The negative button needs non-empty text, while any non-null positive text, even an
        // empty string, adds a positive button.
        if (negativeText != null && negativeText.length() > 0) {
            dialogBuilder.setNegativeButton(negativeText.toUpperCase(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // No dismiss call is made here; AlertDialog closes itself after a
                            // button click.
                            if (listener != null) {
                                listener.onNegative();
                            }
                        }
                    });
        }

        applyTitle(dialogBuilder);
        applyMessage(dialogBuilder);

        dialogBuilder.setCancelable(false);
        Dialog dialog = dialogBuilder.create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Keeps a retained dialog from being dismissed when its view is destroyed.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void setArguments(Bundle args) {
        // The fields are filled at the same moment as the arguments, so they are in place before
        // either path in show reads them.
        super.setArguments(args);

        if (args != null) {
            title = args.getString("title");
            message = args.getString("message");
            positiveText = args.getString("positive");
            negativeText = args.getString("negative");
        }
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        // getContext is null until the fragment is attached, so a new unattached instance always
        // takes the posted fragment path.
        if (getContext() == null || AppConfig.getInstance(getContext()).useHoloDialogs()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showSafely(manager, tag);

                }
            });
        } else {
            // On this path the fragment is not added, so onCreateDialog, onCancel and the progress
            // view are not used. Empty strings are skipped as well as nulls.
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(getContext());
            if (!StringUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            if (!StringUtils.isEmpty(message)) {
                builder.setMessage(message);
            }
            if (!StringUtils.isEmpty(positiveText)) {
                builder.setPositiveButton(positiveText);
            }
            if (!StringUtils.isEmpty(negativeText)) {
                builder.setNegativeButton(negativeText);
            }
            if (listener != null) {
                // Only onNegative and onPositive are overridden here, each forwarding to the
                // listener.
                builder.setListener(new ConfirmDialogBuilder.ForwardingListener() {
                    @Override
                    public void onNegative() {
                        listener.onNegative();
                    }

                    @Override
                    public void onPositive() {
                        listener.onPositive();
                    }
                });
            }
            builder.show();
        }
    }
}
