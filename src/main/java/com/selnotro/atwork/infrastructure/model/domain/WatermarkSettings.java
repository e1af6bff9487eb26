/*
 * Holds four watermark setting strings that Gson maps from JSON, and passes them between Android
 * components as a Parcelable. The full constructor rejects null for every field. The mask
 * constructor substitutes "none", and the no-argument constructor uses it to set all four fields
 * to "none".
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class WatermarkSettings implements Parcelable {
    public static final Parcelable.Creator CREATOR = new WatermarkSettingsCreator();
    @SerializedName("user")
    private String user;
    @SerializedName("discussion")
    private String discussion;
    @SerializedName("bing")
    private String bing;
    @SerializedName("email")
    private String email;

    public final String getUser() {
        return this.user;
    }

    public final String getDiscussion() {
        return this.discussion;
    }

    public final String getBing() {
        return this.bing;
    }

    public WatermarkSettings(String user, String discussion, String bing, String email) {
        Intrinsics.checkParameterIsNotNull(user, "user");
        Intrinsics.checkParameterIsNotNull(discussion, "discussion");
        Intrinsics.checkParameterIsNotNull(bing, "bing");
        Intrinsics.checkParameterIsNotNull(email, "email");
        this.user = user;
        this.discussion = discussion;
        this.bing = bing;
        this.email = email;
    }

    // Each set bit in mask replaces the matching argument with "none".
    public WatermarkSettings(String user, String discussion, String bing, String email, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4 and 8 cover user, discussion, bing and email in that order. For example,
        // mask 5 replaces only user and bing.
        this((mask & 1) != 0 ? "none" : user,
                (mask & 2) != 0 ? "none" : discussion,
                (mask & 4) != 0 ? "none" : bing,
                (mask & 8) != 0 ? "none" : email);
    }

    public final String getEmail() {
        return this.email;
    }

    public WatermarkSettings() {
        // 15 sets all four bits, so each null passed here becomes "none" before the null checks
        // run.
        this((String)null, (String)null, (String)null, (String)null, 15, (DefaultConstructorMarker)null);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // The write order user, discussion, bing, email must match the read order in
        // createFromParcel.
        parcel.writeString(this.user);
        parcel.writeString(this.discussion);
        parcel.writeString(this.bing);
        parcel.writeString(this.email);
    }

    public static final class WatermarkSettingsCreator implements Parcelable.Creator {

        @Override
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // The reads run left to right in the write order. If any field reads back as a null
            // string, the constructor throws.
            return new WatermarkSettings(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            // Allocates a typed array of the requested length, with every slot null.
            return new WatermarkSettings[size];
        }
    }
}
