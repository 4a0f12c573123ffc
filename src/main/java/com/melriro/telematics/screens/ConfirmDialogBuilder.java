package com.melriro.telematics.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.StyleResources;
import com.melriro.telematics.utils.SmallAlertDialog;

/**
 * A builder for creating confirm dialogs, or any other dialogs with a title, content,
 * a positive and a negative button.
 *
 * Depending on the app configuration, the dialog is either shown directly as an alert dialog
 * or created through a dialog fragment.
 */
public class ConfirmDialogBuilder extends androidx.appcompat.app.AlertDialog.Builder {
    /**
     * Null is allowed; every path that dispatches a click or cancel checks for null first.
     */
    private DialogCallback listener;
    /**
     * Non-null only when the config asks for holo dialogs. Every setter then mirrors its text here
     * under "title", "message", "positive" or "negative", and showWithListener shows a
     * SmallAlertDialog with these arguments instead of the alert.
     */
    private final Bundle arguments;

    /**
     * Null-safe pass-through. With no delegate it ignores every callback, so a subclass can
     * override just the callbacks it needs.
     */
    public static class ForwardingListener implements DialogCallback {
        private final DialogCallback listener;

        public ForwardingListener() {
            this(null);
        }

        public ForwardingListener(final DialogCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onNegative() {
            if (listener != null)
                listener.onNegative();
        }

        @Override
        public void onPositive() {
            if (listener != null)
                listener.onPositive();
        }

        @Override
        public void onCancel() {
            if (listener != null)
                listener.onCancel();
        }
    }

    public interface DialogCallback {
        /**
         * Called when the positive button is clicked.
         */
        void onPositive();

        /**
         * Called when the negative button is clicked.
         */
        void onNegative();

        /**
         * Called when the user cancels the dialog.
         *
         * This case includes; clicking outside the dialog and pressing the "back" button.
         */
        void onCancel();
    }

    public ConfirmDialogBuilder(Context context) {
        super(context, StyleResources.CustomDialogTheme);
        // The dialog style is fixed here; a later change to the config does not affect an existing
        // builder.
        arguments = AppConfig.getInstance(context).useHoloDialogs() ? new Bundle() : null;
    }

    public ConfirmDialogBuilder(Context context, int titleId, int messageId, int okId, int cancelId) {
        // Must run first so that arguments exists before the setters below try to record into it.
        this(context);
        setTitleRes(titleId);
        setMessageRes(messageId);
        setPositiveButtonRes(okId);
        setNegativeButtonRes(cancelId);
    }

    public ConfirmDialogBuilder setCancelable(boolean cancelable) {
        // Calls super directly. This method overrides the base setter, so calling setCancelable
        // here would recurse forever; the same holds for the other setters below.
        super.setCancelable(cancelable);
        return this;
    }

    public ConfirmDialogBuilder setDisconnectAndCancel() {
        setPositiveButtonRes(StringResourceIds.disconnect);
        setNegativeButtonRes(StringResourceIds.cancel);
        return this;
    }

    public ConfirmDialogBuilder setIcon(Drawable icon) {
        super.setIcon(icon);
        return this;
    }

    public ConfirmDialogBuilder setListener(DialogCallback listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialogBuilder setMessageRes(int messageId) {
        super.setMessage(messageId);
        if (arguments != null)
            arguments.putString("message", getContext().getString(messageId));
        return this;
    }

    public ConfirmDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        // A null message is stored as a null entry and replaces any earlier value.
        if (arguments != null)
            arguments.putString("message", message != null ? message.toString() : null);
        return this;
    }

    public ConfirmDialogBuilder setNegativeButtonRes(int negativeButtonId) {
        // No click listener is passed here; clicks are wired in show() once the dialog exists.
        super.setNegativeButton(negativeButtonId, null);
        if (arguments != null)
            arguments.putString("negative", getContext().getString(negativeButtonId));
        return this;
    }

    public ConfirmDialogBuilder setNegativeButton(CharSequence negativeButton) {
        super.setNegativeButton(negativeButton, null);
        if (arguments != null)
            arguments.putString("negative", negativeButton != null ? negativeButton.toString() : null);
        return this;
    }

    public ConfirmDialogBuilder setOkButton() {
        // Uses button_OK, while setOkAndCancel uses OK; these are separate string ids.
        setPositiveButtonRes(StringResourceIds.button_OK);
        return this;
    }

    public ConfirmDialogBuilder setOkAndCancel() {
        setPositiveButtonRes(StringResourceIds.OK);
        setNegativeButtonRes(StringResourceIds.cancel);
        return this;
    }

    public ConfirmDialogBuilder setPositiveButtonRes(int positiveButtonId) {
        super.setPositiveButton(positiveButtonId, null);
        if (arguments != null)
            arguments.putString("positive", getContext().getString(positiveButtonId));
        return this;
    }

    public ConfirmDialogBuilder setPositiveButton(CharSequence positiveButton) {
        super.setPositiveButton(positiveButton, null);
        if (arguments != null)
            arguments.putString("positive", positiveButton != null ? positiveButton.toString() : null);
        return this;
    }

    // The three answers of a prompt that can be put off: the feedback choice takes the positive
    // button, "later" the neutral one and "never" the negative one. They show on the alert only.

    public ConfirmDialogBuilder setFeedbackButton(int textId, DialogInterface.OnClickListener clickListener) {
        super.setPositiveButton(textId, clickListener);
        return this;
    }

    public ConfirmDialogBuilder setLaterButton(int textId, DialogInterface.OnClickListener clickListener) {
        super.setNeutralButton(textId, clickListener);
        return this;
    }

    public ConfirmDialogBuilder setNeverButton(int textId, DialogInterface.OnClickListener clickListener) {
        super.setNegativeButton(textId, clickListener);
        return this;
    }

    public ConfirmDialogBuilder setTitleRes(int titleId) {
        super.setTitle(titleId);
        if (arguments != null)
            arguments.putString("title", getContext().getString(titleId));
        return this;
    }

    public ConfirmDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        if (arguments != null)
            arguments.putString("title", title != null ? title.toString() : null);
        return this;
    }

    /**
     * Creates and shows the dialog with given listener.
     * @param listener The listener to be called when the user responds to dialog.
     * @return The dialog.
     */
    public androidx.appcompat.app.AlertDialog createWithListener(DialogCallback listener) {
        // Always takes the alert path and ignores arguments. A null listener here clears any
        // listener set earlier.
        setListener(listener);
        return show();
    }

    /**
     * Show (and create) the dialog.
     * @param fm A FragmentManager for displaying the dialog.
     * @param tag An optional tag for the dialog fragment.
     */
    public void show(FragmentManager fm, String tag) {
        showWithListener(fm, tag, null);
    }

    /**
     * Show (and create) the dialog with a given listener for user's reponse.
     * @param fm A FragmentManager for displaying the dialog.
     * @param tag An optional tag for the dialog fragment.
     * @param listener The listener to be called when the user responds to dialog.
     */
    public void showWithListener(FragmentManager fm, String tag, DialogCallback listener) {
        // Unlike createWithListener, a null listener here keeps the listener already set.
        if (listener != null)
            setListener(listener);
        if (arguments != null) {
            SmallAlertDialog dialog = new SmallAlertDialog();
            dialog.setArguments(arguments);
            // Reads the builder's field at click time, so a later setListener still takes effect.
            dialog.setListener(new SmallAlertDialog.DialogListener() {
                @Override
                public void onPositive() {
                    if (ConfirmDialogBuilder.this.listener != null)
                        ConfirmDialogBuilder.this.listener.onPositive();
                }

                @Override
                public void onNegative() {
                    if (ConfirmDialogBuilder.this.listener != null)
                        ConfirmDialogBuilder.this.listener.onNegative();
                }

                @Override
                public void onCancel() {
                    if (ConfirmDialogBuilder.this.listener != null)
                        ConfirmDialogBuilder.this.listener.onCancel();
                }
            });
            // On the fragment path show() is never called, so no alert dialog is built.
            dialog.show(fm, tag);
        }
        else show();
    }

    // Base builder setters, routed through the methods above so the arguments are recorded too

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setMessage(int messageId) {
        setMessageRes(messageId);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setTitle(int titleId) {
        setTitleRes(titleId);
        return this;
    }

    /**
     * Creates and shows the dialog.
     * @return The dialog.
     */
    @Override
    public androidx.appcompat.app.AlertDialog show() {
        // Set before super.show() so it is part of the build; the lambda forwards to onCancel.
        if (listener != null)
            setOnCancelListener(dialog -> {
                if (listener != null)
                    listener.onCancel();
            });

        androidx.appcompat.app.AlertDialog dialog = super.show();
        if (listener != null)
        {
            // With a listener, each button calls it first and then dismisses the dialog. Without
            // one, the buttons keep the null listeners given in the setters.
            dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                if (listener != null)
                    listener.onPositive();
                dialog.dismiss();
            });
            dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                if (listener != null)
                    listener.onNegative();
                dialog.dismiss();
            });
        }
        return dialog;
    }
}
