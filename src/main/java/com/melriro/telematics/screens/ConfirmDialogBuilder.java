package com.melriro.telematics.screens;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.j_2;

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
public class ConfirmDialogBuilder extends androidx.appcompat.app.c.a {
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
        arguments = AppConfig.getInstance(context).usesHoloDialogs() ? new Bundle() : null;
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
        // Calls super directly. The overriding d() routes to this method, so calling d() here
        // would recurse forever; the same holds for the other setters below.
        super.d(cancelable);
        return this;
    }

    public ConfirmDialogBuilder setDisconnectAndCancel() {
        setPositiveButtonRes(StringResourceIds.disconnect);
        setNegativeButtonRes(StringResourceIds.cancel);
        return this;
    }

    public ConfirmDialogBuilder setIcon(Drawable icon) {
        super.f(icon);
        return this;
    }

    public ConfirmDialogBuilder setListener(DialogCallback listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialogBuilder setMessageRes(int messageId) {
        super.g(messageId);
        if (arguments != null)
            arguments.putString("message", b().getString(messageId));
        return this;
    }

    public ConfirmDialogBuilder setMessage(CharSequence message) {
        super.h(message);
        // A null message is stored as a null entry and replaces any earlier value.
        if (arguments != null)
            arguments.putString("message", message != null ? message.toString() : null);
        return this;
    }

    public ConfirmDialogBuilder setNegativeButtonRes(int negativeButtonId) {
        // No click listener is passed here; clicks are wired in v() once the dialog exists.
        super.j(negativeButtonId, null);
        if (arguments != null)
            arguments.putString("negative", b().getString(negativeButtonId));
        return this;
    }

    public ConfirmDialogBuilder setNegativeButton(CharSequence negativeButton) {
        super.k(negativeButton, null);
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
        super.o(positiveButtonId, null);
        if (arguments != null)
            arguments.putString("positive", b().getString(positiveButtonId));
        return this;
    }

    public ConfirmDialogBuilder setPositiveButton(CharSequence positiveButton) {
        super.p(positiveButton, null);
        if (arguments != null)
            arguments.putString("positive", positiveButton != null ? positiveButton.toString() : null);
        return this;
    }

    public ConfirmDialogBuilder setTitleRes(int titleId) {
        super.s(titleId);
        if (arguments != null)
            arguments.putString("title", b().getString(titleId));
        return this;
    }

    public ConfirmDialogBuilder setTitle(CharSequence title) {
        super.t(title);
        if (arguments != null)
            arguments.putString("title", title != null ? title.toString() : null);
        return this;
    }

    /**
     * Creates and shows the dialog with given listener.
     * @param listener The listener to be called when the user responds to dialog.
     * @return The dialog.
     */
    public androidx.appcompat.app.c createWithListener(DialogCallback listener) {
        // Always takes the alert path and ignores arguments. A null listener here clears any
        // listener set earlier.
        setListener(listener);
        return v();
    }

    /**
     * Show (and create) the dialog.
     * @param fm A FragmentManager for displaying the dialog.
     * @param tag An optional tag for the dialog fragment.
     */
    public void show(j_2 fm, String tag) {
        showWithListener(fm, tag, null);
    }

    /**
     * Show (and create) the dialog with a given listener for user's reponse.
     * @param fm A FragmentManager for displaying the dialog.
     * @param tag An optional tag for the dialog fragment.
     * @param listener The listener to be called when the user responds to dialog.
     */
    public void showWithListener(j_2 fm, String tag, DialogCallback listener) {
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
            // On the fragment path v() is never called, so no alert dialog is built.
            dialog.show(fm, tag);
        }
        else v();
    }

    // Base builder setters, routed through the methods above so the arguments are recorded too

    @Override
    public androidx.appcompat.app.c.a d(boolean cancelable) {
        // Safe from recursion: setCancelable calls super.d, not this override.
        setCancelable(cancelable);
        return this;
    }

    @Override
    public androidx.appcompat.app.c.a f(Drawable icon) {
        setIcon(icon);
        return this;
    }

    @Override
    public androidx.appcompat.app.c.a g(int messageId) {
        setMessageRes(messageId);
        return this;
    }

    @Override
    public androidx.appcompat.app.c.a h(CharSequence message) {
        setMessage(message);
        return this;
    }

    @Override
    public androidx.appcompat.app.c.a s(int titleId) {
        setTitleRes(titleId);
        return this;
    }

    @Override
    public androidx.appcompat.app.c.a t(CharSequence title) {
        setTitle(title);
        return this;
    }

    /**
     * Creates and shows the dialog.
     * @return The dialog.
     */
    @Override
    public androidx.appcompat.app.c v() {
        // Set before super.v() so it is part of the build; the lambda forwards to onCancel.
        if (listener != null)
            m(dialog -> listener.onCancel());

        androidx.appcompat.app.c dialog = super.v();
        if (listener != null)
        {
            // With a listener, each button calls it first and then dismisses the dialog. Without
            // one, the buttons keep the null listeners given in the setters.
            dialog.e(androidx.appcompat.app.c.BUTTON_POSITIVE).setOnClickListener(v -> {
                listener.onPositive();
                dialog.dismiss();
            });
            dialog.e(androidx.appcompat.app.c.BUTTON_NEGATIVE).setOnClickListener(v -> {
                listener.onNegative();
                dialog.dismiss();
            });
        }
        return dialog;
    }
}
