/*
 * Builds an AlertDialog list from the fragment's arguments and passes the tapped label to the
 * listener. The arguments must be set before the dialog is shown, since both are read from them
 * when it is created.
 */
package com.selnotro.atwork.modules.chat.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

/**
 * A list of choices (the argument DATA_ITEMS_LIST) under a title (DATA_ITEMS_TITLE); the
 * listener is told the text of the one tapped.
 */
public class ItemListDialog extends DialogFragment {

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> items = getArguments().getStringArrayList("DATA_ITEMS_LIST");
        // A missing list gives a dialog with no rows.
        String[] labels = items == null ? new String[0] : items.toArray(new String[0]);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("DATA_ITEMS_TITLE"))
                .setItems(labels, (dialog, which) -> {
                    // labels is the same array the dialog shows, so which indexes it directly.
                    // With no listener set, a tap only closes the dialog.
                    if (mListener != null) {
                        mListener.onItemClick(labels[which]);
                    }
                })
                .create();
    }
}
