package com.selnotro.atwork.infrastructure.model.organizationSetting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One VPN of the organisation's settings, as the server sends it: its id, name, type (a VpnType
 * name), host and port, and whether the user keeps an own account for it on the device.
 */
public class VpnSettings implements Parcelable {

    @SerializedName("id")
    public String mId;

    @SerializedName("name")
    public String mName;

    @SerializedName("type")
    public String mType;

    @SerializedName("host")
    public String mHost;

    @SerializedName("port")
    public int mPort;

    @SerializedName("modifiable")
    public boolean mModifiable;

    public VpnSettings() {
    }

    /**
     * Reads in writeToParcel's order. The boolean travels as a byte, and any non-zero value means
     * true.
     */
    protected VpnSettings(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mType = in.readString();
        mHost = in.readString();
        mPort = in.readInt();
        mModifiable = in.readByte() != 0;
    }

    /**
     * A VPN without an id matches nothing, not even a null id.
     */
    public boolean matchesId(String id) {
        return mId != null && mId.equals(id);
    }

    /** Whether the user sets an own username and password for this VPN. */
    public boolean isModifiable() {
        return mModifiable;
    }

    /**
     * Must keep the order that the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mType);
        dest.writeString(mHost);
        dest.writeInt(mPort);
        dest.writeByte((byte) (mModifiable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VpnSettings> CREATOR = new Creator<VpnSettings>() {
        @Override
        public VpnSettings createFromParcel(Parcel in) {
            return new VpnSettings(in);
        }

        @Override
        public VpnSettings[] newArray(int size) {
            return new VpnSettings[size];
        }
    };
}
