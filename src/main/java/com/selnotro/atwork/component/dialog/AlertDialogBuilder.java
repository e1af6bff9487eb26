package com.selnotro.atwork.component.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Fluent builder over android.app.AlertDialog showing a message with OK and Cancel buttons.
 * Cancel closes it and calls the cancel listener if one is set; OK closes it and calls the
 * confirm listener. In the PROGRESS style it shows a title and a progress bar instead.
 */
public class AlertDialogBuilder {

    /**
     * SIMPLE is a plain message dialog with OK and Cancel; PROGRESS a title over a progress bar.
     */
    public enum DialogStyle {
        SIMPLE,
        /** The same plain dialog, asked for by the app's list screens. */
        CLASSIC,
        PROGRESS
    }

    private final Context context;
    private DialogStyle style;
    private String title;
    private String content;
    private String confirmText;
    private String cancelText;
    private boolean singleButton;
    private boolean indeterminate;
    private boolean showProgress;
    /**
     * Top of the progress bar; 100 unless setMax is called.
     */
    private int max = 100;
    private int progress;
    private boolean cancelable = true;
    private DialogInterface.OnDismissListener onDismissListener;
    private DialogInterface.OnKeyListener onKeyListener;
    private DialogListeners.OnNegativeClickListener onNegativeClickListener;
    private DialogListeners.OnConfirmListener onConfirmListener;
    /**
     * The dialog of the last show(); setProgress and dismiss act on it.
     */
    private Dialog dialog;

    /** Set once OK was pressed, for a dismiss listener to tell OK from Cancel. */
    public boolean confirmed;

    public AlertDialogBuilder(Context context, DialogStyle style) {
        this.context = context;
        this.style = style;
    }

    /**
     * The SIMPLE style.
     */
    public AlertDialogBuilder(Context context) {
        this(context, DialogStyle.SIMPLE);
    }

    /**
     * Read only by show(); a dialog already shown keeps its style.
     */
    public AlertDialogBuilder setStyle(DialogStyle style) {
        this.style = style;
        return this;
    }

    /** The OK button's text, in place of OK. */
    public AlertDialogBuilder setPositiveText(int resId) {
        confirmText = context.getString(resId);
        return this;
    }

    /** The Cancel button's text, in place of Cancel. */
    public AlertDialogBuilder setNegativeText(int resId) {
        cancelText = context.getString(resId);
        return this;
    }

    /** Called whenever the dialog closes, after the button's listener. */
    public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        onKeyListener = listener;
        return this;
    }

    /**
     * Set on the dialog itself, so it runs on every close: a button, the back key or a touch
     * outside.
     */
    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    public AlertDialogBuilder setTitleText(int resId) {
        title = context.getString(resId);
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** Whether the back key and a touch outside close the dialog; they do by default. */
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        // Applies to both the alert and the progress dialog.
        this.cancelable = cancelable;
        return this;
    }

    /** Called on Cancel, in place of only closing the dialog. */
    public AlertDialogBuilder setOnNegativeClickListener(DialogListeners.OnNegativeClickListener listener) {
        // Cancel closes the dialog whether or not a listener is set.
        onNegativeClickListener = listener;
        return this;
    }

    public AlertDialogBuilder setContent(int resId) {
        return setContent(context.getString(resId));
    }

    public AlertDialogBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    /** Only the OK button is offered. */
    public AlertDialogBuilder hideCancelButton() {
        // Same as setSingleButton; only the alert dialog has buttons.
        singleButton = true;
        return this;
    }

    /** The confirm button's text instead of OK. */
    public AlertDialogBuilder setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    /** The cancel button's text instead of Cancel. */
    public AlertDialogBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /** Only the confirm button. */
    public AlertDialogBuilder setSingleButton() {
        this.singleButton = true;
        return this;
    }

    /** The progress bar moves without telling how far the work is until progress is set. */
    public AlertDialogBuilder setIndeterminate() {
        // Used only when show() runs while the progress is still 0.
        this.indeterminate = true;
        return this;
    }

    /** The progress dialog shows the progress as numbers too. */
    public AlertDialogBuilder setShowProgress() {
        // The numbers show as progress over max, e.g. 30/100.
        this.showProgress = true;
        return this;
    }

    public AlertDialogBuilder setMax(int max) {
        this.max = max;
        return this;
    }

    /** Moves the progress bar (of a shown progress dialog, or of the next one). */
    public AlertDialogBuilder setProgress(int progress) {
        // Stored so that a progress dialog shown later starts at this value.
        this.progress = progress;
        if (dialog instanceof ProgressDialog) {
            ProgressDialog progressDialog = (ProgressDialog) dialog;
            // A positive value ends the moving bar; 0 leaves the indeterminate state as it is.
            if (progress > 0) {
                progressDialog.setIndeterminate(false);
            }
            progressDialog.setProgress(progress);
        }
        return this;
    }

    public AlertDialogBuilder setOnConfirmListener(DialogListeners.OnConfirmListener listener) {
        onConfirmListener = listener;
        return this;
    }

    /**
     * Does nothing while the owning activity is finishing, as the window could not be added.
     */
    public void show() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Only PROGRESS builds a ProgressDialog; SIMPLE and CLASSIC both take the alert branch,
        // and in this style content, buttons and their listeners are not used.
        if (DialogStyle.PROGRESS == style) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(title);
            // Indeterminate only while no progress has been set; a progress set before show()
            // wins.
            progressDialog.setIndeterminate(indeterminate && progress == 0);
            progressDialog.setMax(max);
            // With the format, progress 30 of max 100 shows as 30/100; null hides the numbers.
            progressDialog.setProgressNumberFormat(showProgress ? "%1d/%2d" : null);
            progressDialog.setCancelable(cancelable);
            dialog = progressDialog;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(content)
                    .setCancelable(cancelable)
                    .setPositiveButton(confirmText == null ? context.getString(android.R.string.ok) : confirmText, (d, which) -> {
                        // Set before the listener, so it is already true in onConfirm and in the
                        // dismiss listener that follows.
                        confirmed = true;
                        if (onConfirmListener != null) {
                            onConfirmListener.onConfirm(this);
                        }
                    });
            // Without this call the dialog has no Cancel button at all.
            if (!singleButton) {
                builder.setNegativeButton(cancelText == null ? context.getString(android.R.string.cancel) : cancelText, (d, which) -> {
                    if (onNegativeClickListener != null) {
                        onNegativeClickListener.onClick(this);
                    }
                });
            }
            // A new dialog on each show(); an earlier one can no longer be reached through
            // dismiss().
            dialog = builder.create();
        }
        // Set for both styles; a null listener sets none.
        dialog.setOnDismissListener(onDismissListener);
        dialog.setOnKeyListener(onKeyListener);
        dialog.show();
        // Applies the progress stored before show() to the shown bar.
        if (dialog instanceof ProgressDialog) {
            ((ProgressDialog) dialog).setProgress(progress);
        }
    }

    public void dismiss() {
        // Does nothing before show() or once the dialog is closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
