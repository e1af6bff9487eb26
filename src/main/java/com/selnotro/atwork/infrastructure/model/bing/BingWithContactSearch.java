/*
 * Holds one contact's result of a bing search for a list row: the contact's user id and domain,
 * and how many matching bings were exchanged with them.
 */
package com.selnotro.atwork.infrastructure.model.bing;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A contact with the number of bings exchanged with them that match the search.
 */
public class BingWithContactSearch implements ShowListItem {

    public String mUserId;

    public String mDomainId;

    public int mCount;

    @Override
    public String getId() {
        return mUserId;
    }

    @Override
    public String getTitle() {
        // The title is the user id itself; no name is looked up here.
        return mUserId;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public String getDomainId() {
        return mDomainId;
    }

    @Override
    public Object getStatus() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is user id, domain, count; a reader must read the same order.
        dest.writeString(mUserId);
        dest.writeString(mDomainId);
        dest.writeInt(mCount);
    }
}
