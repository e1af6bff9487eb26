package com.selnotro.atwork.component.dialog;

/**
 * Holds the listener interfaces used by {@link AlertDialogBuilder}.
 */
public class DialogListeners {

    /**
     * Called when the confirm button is clicked; the dialog is already closing.
     */
    public interface OnConfirmListener {
        /**
         * Gets the builder, not the Dialog; its confirmed flag is already true.
         */
        void onConfirm(AlertDialogBuilder dialog);
    }

    /**
     * Called when the cancel button is clicked.
     */
    public interface OnNegativeClickListener {
        void onClick(AlertDialogBuilder dialog);
    }
}
