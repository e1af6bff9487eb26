/*
 * List entry that stands for a letter heading. It carries only the letter, which serves as both id
 * and title, while avatar, domain and status are null. It parcels as a single string.
 */
package com.selnotro.atwork.modules.friend.model;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * The header row of a letter group in the friends list.
 */
public class FirstLetterItem implements ShowListItem {

    /**
     * Reads back the one string that writeToParcel writes; the two must stay in the same order.
     */
    public static final Creator<FirstLetterItem> CREATOR = new Creator<FirstLetterItem>() {
        @Override
        public FirstLetterItem createFromParcel(Parcel in) {
            return new FirstLetterItem(in.readString());
        }

        @Override
        public FirstLetterItem[] newArray(int size) {
            return new FirstLetterItem[size];
        }
    };

    public String mLetter;

    public FirstLetterItem(String letter) {
        mLetter = letter;
    }

    @Override
    public String getId() {
        return mLetter;
    }

    @Override
    public String getTitle() {
        return mLetter;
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
        dest.writeString(mLetter);
    }
}
