package com.selnotro.atwork.component.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Fluent builder over android.app.AlertDialog showing a message with OK and Cancel buttons.
 * Cancel only closes the dialog; OK closes it and calls the confirm listener.
 */
public class AlertDialogBuilder {

    /**
     * SIMPLE is a plain message dialog with OK and Cancel, the only style there is.
     */
    public enum DialogStyle {
        SIMPLE
    }

    private final Context context;
    private String content;
    private DialogListeners.OnConfirmListener onConfirmListener;
    private AlertDialog dialog;

    public AlertDialogBuilder(Context context, DialogStyle style) {
        this.context = context;
    }

    public AlertDialogBuilder setContent(int resId) {
        return setContent(context.getString(resId));
    }

    public AlertDialogBuilder setContent(String content) {
        this.content = content;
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
        dialog = new AlertDialog.Builder(context)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (onConfirmListener != null) {
                        onConfirmListener.onConfirm(this);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
