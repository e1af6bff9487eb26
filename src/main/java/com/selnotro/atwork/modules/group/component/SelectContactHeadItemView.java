package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

/**
 * A picked contact in the head of a picking list: its name; a tap removes it from the picked.
 */
public class SelectContactHeadItemView extends TextView {

    /** Told that a picked contact was tapped away. */
    public interface RemoveContactListener {
        void removeContact(ShowListItem item);
    }

    private RemoveContactListener mRemoveContactListener;

    private ShowListItem mItem;

    public SelectContactHeadItemView(Context context) {
        super(context);
        // Six dp on every side, turned into pixels for this screen's density.
        int padding = DensityUtils.dip2px(context, 6);
        setPadding(padding, padding, padding, padding);
        // A tap before bindContact hands the listener a null item; with no listener set, a tap
        // does nothing.
        setOnClickListener(v -> {
            if (mRemoveContactListener != null) {
                mRemoveContactListener.removeContact(mItem);
            }
        });
    }

    public void setRemoveContactListener(RemoveContactListener listener) {
        mRemoveContactListener = listener;
    }

    public void bindContact(ShowListItem item) {
        // Rebinding replaces the item that a later tap reports.
        mItem = item;
        setText(item.getTitle());
    }
}
