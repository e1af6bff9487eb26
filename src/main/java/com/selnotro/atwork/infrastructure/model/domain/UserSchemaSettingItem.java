package com.selnotro.atwork.infrastructure.model.domain;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * One field of the user's profile as the domain configures it: which user property it shows, its
 * label, whether the my account screen shows it and lets the user change it, and its place in the
 * list. Items sort by their sort order.
 */
public class UserSchemaSettingItem implements Comparable<UserSchemaSettingItem> {

    @SerializedName("property")
    public String mProperty;

    @SerializedName("name")
    public String mName;

    /** The label the domain gives the field instead of its name; may be empty. */
    @SerializedName("alias")
    public String mAlias;

    @SerializedName("visible")
    public boolean mVisible;

    @SerializedName("modifiable")
    public boolean mModifiable;

    @SerializedName("sort_order")
    public int mSortOrder;

    public String getProperty() {
        return mProperty;
    }

    /** The label to show: the alias, else the field's name. */
    public String getLabel() {
        // TextUtils.isEmpty treats a null and an empty alias alike, and both fall back to the
        // name. For example, alias "" with name "Mobile" gives "Mobile".
        return TextUtils.isEmpty(mAlias) ? mName : mAlias;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public boolean isEditable() {
        return mModifiable;
    }

    /**
     * Integer.compare is used rather than subtraction, so extreme sort orders cannot overflow.
     * Equal sort orders tie.
     */
    @Override
    public int compareTo(UserSchemaSettingItem other) {
        return Integer.compare(mSortOrder, other.mSortOrder);
    }
}
