/*
 * Renders session items as ContactListItemView rows on top of the project's BaseQuickAdapter.
 * onCreateDefViewHolder wraps a new ContactListItemView in a ContactItemViewHolder, and convert
 * casts holder and item back and hands the item to the view. One normalMode flag, true by default,
 * is inverted into the view's selected mode on each bind.
 */
package com.selnotro.atwork.modules.group.adaptar;

import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.BaseViewHolder;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;

import java.util.List;

public final class RecentContactAdapter extends BaseQuickAdapter {

    /**
     * The view's selected mode is the opposite of this flag, so setting it false binds rows in
     * selected mode; only rows bound afterwards change.
     */
    private boolean normalMode = true;

    public RecentContactAdapter(List<ShowListItem> sessionList) {
        super(sessionList);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        // The casts rely on every holder coming from createItemViewHolder and every item being a
        // ShowListItem.
        convertItem((ContactItemViewHolder) holder, (ShowListItem) item);
    }

    protected void convertItem(ContactItemViewHolder holder, ShowListItem showListItem) {
        // A null holder or contact view is skipped without binding anything.
        if (holder != null && holder.getContactView() != null) {
            holder.getContactView().setSelectedMode(!normalMode);
            holder.getContactView().bindSessionItem(showListItem);
        }
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    protected ContactItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Uses the base adapter's mContext; parent and view type are ignored, so every row is the
        // same view type.
        ContactListItemView contactItemView = new ContactListItemView(this.mContext);
        return new ContactItemViewHolder(contactItemView);
    }

    public static final class ContactItemViewHolder extends BaseViewHolder {

        private ContactListItemView contactView;

        public ContactItemViewHolder(View itemView) {
            super(itemView);
            contactView = (ContactListItemView) itemView;
        }

        public final ContactListItemView getContactView() {
            return this.contactView;
        }
    }


    public final void setNormalMode(boolean normalMode) {
        this.normalMode = normalMode;
    }

}
