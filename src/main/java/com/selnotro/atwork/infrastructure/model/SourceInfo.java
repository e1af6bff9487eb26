/*
 * Holds the target of a send and carries it as a Parcel. The parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so a new field needs the same position in both.
 */
package com.selnotro.atwork.infrastructure.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The chat something is sent to: its kind, id, domain and name.
 */
public class SourceInfo implements Parcelable {

    public BingSourceType mType;

    public String mSourceId;

    public String mDomainId;

    public String mName;

    public SourceInfo() {
    }

    protected SourceInfo(Parcel in) {
        String type = in.readString();
        // The type travels as its enum name. A null type is written as a null string and read back
        // as null instead of reaching valueOf.
        mType = type == null ? null : BingSourceType.valueOf(type);
        mSourceId = in.readString();
        mDomainId = in.readString();
        mName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, matching the read order in the constructor.
        dest.writeString(mType == null ? null : mType.name());
        dest.writeString(mSourceId);
        dest.writeString(mDomainId);
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SourceInfo> CREATOR = new Creator<SourceInfo>() {
        @Override
        public SourceInfo createFromParcel(Parcel in) {
            return new SourceInfo(in);
        }

        @Override
        public SourceInfo[] newArray(int size) {
            return new SourceInfo[size];
        }
    };
}
