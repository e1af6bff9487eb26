/*
 * Describes a tabbed search for the screen it is passed to: the search types, the tap behaviour,
 * an optional select-to-handle action, and whether to hide the current user. It crosses screens as
 * a Parcelable, with its enums written by name and read back by valueOf in the same order.
 */
package com.selnotro.atwork.modules.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.modules.group.module.SelectToHandleAction;

/**
 * What the tabbed search screen searches (one tab per type) and what a tapped result does.
 */
public class NewSearchControlAction implements Parcelable {

    /**
     * Empty by default, so an action built without setSearchTypes carries no types.
     */
    private SearchType[] mSearchTypes = new SearchType[0];

    private SearchAction mSearchAction = SearchAction.DEFAULT;

    private SelectToHandleAction mSelectToHandleAction;

    private boolean mHideSelf;

    public NewSearchControlAction() {
    }

    public SearchType[] getSearchTypes() {
        return mSearchTypes;
    }

    /**
     * Returns this, so calls can be chained right after the constructor.
     */
    public NewSearchControlAction setSearchTypes(SearchType... searchTypes) {
        mSearchTypes = searchTypes;
        return this;
    }

    public SearchAction getSearchAction() {
        return mSearchAction;
    }

    public SelectToHandleAction getSelectToHandleAction() {
        return mSelectToHandleAction;
    }

    public boolean isHideSelf() {
        return mHideSelf;
    }

    protected NewSearchControlAction(Parcel in) {
        // Must read in the exact order writeToParcel writes: type names, action name, select
        // action, hide flag.
        String[] names = in.createStringArray();
        mSearchTypes = new SearchType[names.length];
        for (int i = 0; i < names.length; i++) {
            mSearchTypes[i] = SearchType.valueOf(names[i]);
        }
        mSearchAction = SearchAction.valueOf(in.readString());
        // Written with writeValue, so it may be null, in which case readValue returns null.
        mSelectToHandleAction = (SelectToHandleAction) in.readValue(getClass().getClassLoader());
        mHideSelf = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] names = new String[mSearchTypes.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = mSearchTypes[i].name();
        }
        dest.writeStringArray(names);
        dest.writeString(mSearchAction.name());
        dest.writeValue(mSelectToHandleAction);
        // The boolean goes in as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (mHideSelf ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewSearchControlAction> CREATOR = new Creator<NewSearchControlAction>() {
        @Override
        public NewSearchControlAction createFromParcel(Parcel in) {
            return new NewSearchControlAction(in);
        }

        @Override
        public NewSearchControlAction[] newArray(int size) {
            return new NewSearchControlAction[size];
        }
    };
}
