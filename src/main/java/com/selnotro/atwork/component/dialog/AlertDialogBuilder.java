package com.selnotro.atwork.component.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Fluent builder over android.app.AlertDialog showing a message with OK and Cancel buttons.
 * Cancel closes it and calls the cancel listener if one is set; OK closes it and calls the
 * confirm listener.
 */
public class AlertDialogBuilder {

    /**
     * SIMPLE is a plain message dialog with OK and Cancel, the only style there is.
     */
    public enum DialogStyle {
        SIMPLE,
        /** The same plain dialog, asked for by the app's list screens. */
        CLASSIC
    }

    private final Context context;
    private String title;
    private String content;
    private boolean cancelable = true;
    private boolean showCancelButton = true;
    private DialogListeners.OnNegativeClickListener onNegativeClickListener;
    private DialogListeners.OnConfirmListener onConfirmListener;
    private AlertDialog dialog;
    private String positiveText;
    private String negativeText;
    private DialogInterface.OnDismissListener onDismissListener;

    /** Set once OK was pressed, for a dismiss listener to tell OK from Cancel. */
    public boolean confirmed;

    public AlertDialogBuilder(Context context, DialogStyle style) {
        this.context = context;
    }

    public AlertDialogBuilder(Context context) {
        this(context, DialogStyle.SIMPLE);
    }

    /** The OK button's text, in place of OK. */
    public AlertDialogBuilder setPositiveText(int resId) {
        positiveText = context.getString(resId);
        return this;
    }

    /** The Cancel button's text, in place of Cancel. */
    public AlertDialogBuilder setNegativeText(int resId) {
        negativeText = context.getString(resId);
        return this;
    }

    /** Called whenever the dialog closes, after the button's listener. */
    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    public AlertDialogBuilder setTitleText(int resId) {
        title = context.getString(resId);
        return this;
    }

    /** Whether the back key and a touch outside close the dialog; they do by default. */
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Called on Cancel, in place of only closing the dialog. */
    public AlertDialogBuilder setOnNegativeClickListener(DialogListeners.OnNegativeClickListener listener) {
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
        showCancelButton = false;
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
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText != null ? positiveText : context.getString(android.R.string.ok), (d, which) -> {
                    confirmed = true;
                    if (onConfirmListener != null) {
                        onConfirmListener.onConfirm(this);
                    }
                })
                .setOnDismissListener(onDismissListener);
        if (showCancelButton) {
            builder.setNegativeButton(negativeText != null ? negativeText : context.getString(android.R.string.cancel), (d, which) -> {
                if (onNegativeClickListener != null) {
                    onNegativeClickListener.onClick(this);
                }
            });
        }
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
