/*
 * Shows a bottom-sheet menu built from a string array. Set the items, any colours by index and the
 * listener before the view is created, because onCreateView inflates one row per item from them. A
 * tap passes the row's text, not its index, so two equal items look the same to the listener. The
 * dialog never dismisses itself.
 */
package com.selnotro.atwork.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A menu that rises from the bottom of the screen: one row per item; a tap hands the item's text
 * to the listener, which decides whether the menu closes.
 */
public class BottomMenuDialog extends DialogFragment {

    /** Told the text of the tapped item. */
    public interface OnMenuItemClickListener {

        void onMenuItemClick(String item);
    }

    /**
     * Empty by default, so a dialog shown without setMenuItems has no rows.
     */
    private String[] mMenuItems = new String[0];

    private OnMenuItemClickListener mOnMenuItemClickListener;

    /** Text colours of items by index, for items that stand out (such as a red "remove"). */
    private final Map<Integer, Integer> mItemTextColors = new HashMap<>();

    /**
     * Colours are read only while the view is created; calling this after the menu is shown
     * changes nothing until the view is rebuilt.
     */
    public void setItemTextColor(int index, int color) {
        mItemTextColors.put(index, color);
    }

    public void setMenuItems(String[] menuItems) {
        mMenuItems = menuItems;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title, so the dialog window holds only the inflated menu.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_menu, container, false);
        LinearLayout itemsLayout = view.findViewById(R.id.bottom_menu_items);
        for (int i = 0; i < mMenuItems.length; i++) {
            String item = mMenuItems[i];
            TextView itemView = (TextView) inflater.inflate(R.layout.item_bottom_menu, itemsLayout, false);
            itemView.setText(item);
            if (mItemTextColors.containsKey(i)) {
                itemView.setTextColor(mItemTextColors.get(i));
            }
            // The listener is read at tap time, so one set after showing still hears taps; with no
            // listener a tap does nothing.
            itemView.setOnClickListener(v -> {
                if (mOnMenuItemClickListener != null) {
                    mOnMenuItemClickListener.onMenuItemClick(item);
                }
            });
            itemsLayout.addView(itemView);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() can be null when the fragment runs without a dialog, hence the check before
        // the window is stretched to full width and pinned to the bottom.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
