package com.selnotro.atwork.component.popview;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Pop-up menus of items; a pick reports the item's title and position (the id it was added with).
 */
public class PopUpView {

    /** The item picked in a pop-up menu: its title and position. */
    public interface PopItemClickListener {
        void onPopItemClick(String title, int position);

        /** The same pick, as the file-type pop-up reports it. */
        default void onItemClick(String title, int position) {
            onPopItemClick(title, position);
        }
    }

    private final Context mContext;
    /**
     * Each entry is {iconRes, titleRes, id}.
     */
    private final List<int[]> mItems = new ArrayList<>();
    private PopItemClickListener mListener;
    private PopupMenu mMenu;

    public PopUpView(Context context) {
        mContext = context;
    }

    /** An item with its icon, title and id; the menu shows the titles. */
    public void addItem(int iconRes, int titleRes, int id) {
        mItems.add(new int[] {iconRes, titleRes, id});
    }

    public void setPopItemOnClickListener(PopItemClickListener listener) {
        mListener = listener;
    }

    /** Shows the items below the anchor. */
    public void showAt(View anchor) {
        // A new menu on each call, with all items added so far; dismiss closes only the latest.
        mMenu = new PopupMenu(mContext, anchor);
        for (int[] item : mItems) {
            mMenu.getMenu().add(0, item[2], 0, item[1]).setIcon(item[0]);
        }
        mMenu.setOnMenuItemClickListener(menuItem -> {
            if (mListener != null) {
                // The position given is the id the item was added with, not its index.
                mListener.onPopItemClick(menuItem.getTitle().toString(), menuItem.getItemId());
            }
            // The click is always consumed.
            return true;
        });
        mMenu.show();
    }

    public void dismiss() {
        if (mMenu != null) {
            mMenu.dismiss();
        }
    }
}
