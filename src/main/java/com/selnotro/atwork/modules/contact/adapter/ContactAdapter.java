package com.selnotro.atwork.modules.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of users or employees (ContactListItemView), picked or not in a picker.
 */
public class ContactAdapter extends ArrayAdapter<ShowListItem> {

    private final boolean mSelectMode;

    /**
     * The mode setters below do not refresh the list. Set them before setContacts, or call
     * notifyDataSetChanged, or visible rows keep their old look.
     */
    private boolean mSearchMode;

    private boolean mShowAvatar = true;

    private boolean mSingleSelect;

    private boolean mReadMode;

    public ContactAdapter(Context context, boolean selectMode) {
        super(context, 0, new ArrayList<>());
        mSelectMode = selectMode;
    }

    /** In search results the row shows the job title. */
    public void setSearchMode(boolean searchMode) {
        mSearchMode = searchMode;
    }

    public void setShowAvatar(boolean showAvatar) {
        mShowAvatar = showAvatar;
    }

    /** A single pick shows no pick marks. */
    public void setSingleSelect(boolean singleSelect) {
        mSingleSelect = singleSelect;
    }

    /** Rows of people who read something show when they read it. */
    public void setReadMode(boolean readMode) {
        mReadMode = readMode;
    }

    /** Shows these rows instead of the ones before. */
    public void setContacts(List<? extends ShowListItem> contacts) {
        // Turning notification off spares a redraw for both clear and addAll. notifyDataSetChanged
        // then redraws once and turns automatic notification back on.
        setNotifyOnChange(false);
        clear();
        addAll(new ArrayList<>(contacts));
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactListItemView itemView = convertView instanceof ContactListItemView
                ? (ContactListItemView) convertView : new ContactListItemView(getContext());
        // Pick marks show only when picking several; a single pick shows plain rows.
        itemView.setSelectedMode(mSelectMode && !mSingleSelect);
        itemView.bindUserItem(getItem(position));
        if (mSearchMode) {
            itemView.showJobInfo();
        }
        if (mReadMode) {
            itemView.showReadInfo();
        }
        itemView.getAvatarView().setVisibility(mShowAvatar ? View.VISIBLE : View.GONE);
        // Every row but the last shows its divider line.
        itemView.setLineVisible(position != getCount() - 1);
        return itemView;
    }
}
