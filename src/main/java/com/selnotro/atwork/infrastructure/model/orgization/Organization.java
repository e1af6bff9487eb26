package com.selnotro.atwork.infrastructure.model.orgization;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.AtworkApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * An organisation a user belongs to, as the server describes it. Parcelable, so that screens can
 * hand it to each other.
 */
public class Organization implements Parcelable {

    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };

    @SerializedName("org_code")
    public String mOrgCode;

    @SerializedName("name")
    public String mName;

    @SerializedName("domain_id")
    public String mDomainId;

    /** A line about the organisation, such as its full name or its place. */
    @SerializedName("detail")
    public String mOrgDetail;

    /** The user id of the organisation's owner, who manages it and can't leave it. */
    @SerializedName("owner")
    public String mOwner;

    /** The logo: a media id or a URL; empty for none. */
    @SerializedName("logo")
    public String mLogo;

    /** The organisation's place in the user's list of organisations. */
    @SerializedName("sort_order")
    public int mSortOrder;

    public Organization() {
    }

    /**
     * The domain id comes second, before the name, in both this constructor and writeToParcel; the
     * two must keep the same order.
     */
    protected Organization(Parcel in) {
        mOrgCode = in.readString();
        mDomainId = in.readString();
        mName = in.readString();
        mOrgDetail = in.readString();
        mOwner = in.readString();
        mLogo = in.readString();
        mSortOrder = in.readInt();
    }

    /** Whether the login user manages the organisation (owns it). */
    public boolean isManager(Context context) {
        // Without an owner there is no manager; a null login id also gives false.
        return mOwner != null && mOwner.equals(AtworkApplication.getLoginUserId(context));
    }

    /** The organisations as a new ArrayList; null gives an empty one. */
    public static ArrayList<Organization> toArrayList(List<Organization> organizations) {
        // Returns a new list each time, so changing it leaves the caller's list alone, but the
        // organisations themselves are shared.
        return organizations == null ? new ArrayList<>() : new ArrayList<>(organizations);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mOrgCode);
        dest.writeString(mDomainId);
        dest.writeString(mName);
        dest.writeString(mOrgDetail);
        dest.writeString(mOwner);
        dest.writeString(mLogo);
        dest.writeInt(mSortOrder);
    }
}
