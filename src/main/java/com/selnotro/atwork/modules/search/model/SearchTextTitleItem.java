/*
 * A plain section header row: the title doubles as the id, and it has no avatar, domain or status.
 * SearchResultAdapter draws it as a text row, never as a tappable result.
 */
package com.selnotro.atwork.modules.search.model;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A section title in the merged search results; tooMuch marks the "too many users" notice.
 */
public class SearchTextTitleItem implements ShowListItem {

    public String mTitle;

    public boolean tooMuch;

    public SearchTextTitleItem(String title) {
        mTitle = title;
    }

    @Override
    public String getId() {
        // Titles with the same text therefore share an id.
        return mTitle;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public String getDomainId() {
        return null;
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
        dest.writeString(mTitle);
    }
}
