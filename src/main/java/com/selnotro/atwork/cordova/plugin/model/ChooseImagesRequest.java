/*
 * Carries a picture request between components as a Parcel. The two flags go as bytes, then the
 * three limits of fileLimit in field order, and the Parcel constructor reads them back in that
 * same order.
 */
package com.selnotro.atwork.cordova.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A web page's request to pick pictures: whether they go in full size, and the limits of the
 * pick (how many, how large each and all together; -1 for no size limit).
 */
public class ChooseImagesRequest implements Parcelable {

    public boolean fromCordova;

    public boolean fullMode;

    /**
     * Not Parcelable itself: its fields are written one by one, so a new field here needs a write
     * and a read in matching places.
     */
    public FileLimit fileLimit = new FileLimit();

    public static class FileLimit {
        /**
         * These defaults hold until a caller sets them: nine pictures and no size limits.
         */
        public int maxSelectCount = 9;
        public long maxSingleSize = -1;
        public long maxTotalSize = -1;
    }

    public ChooseImagesRequest() {
    }

    protected ChooseImagesRequest(Parcel in) {
        fromCordova = in.readByte() != 0;
        fullMode = in.readByte() != 0;
        // Must follow writeToParcel's order exactly, since a mismatch shifts every later value.
        fileLimit.maxSelectCount = in.readInt();
        fileLimit.maxSingleSize = in.readLong();
        fileLimit.maxTotalSize = in.readLong();
    }

    public boolean isFullMode() {
        return fullMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (fromCordova ? 1 : 0));
        dest.writeByte((byte) (fullMode ? 1 : 0));
        dest.writeInt(fileLimit.maxSelectCount);
        dest.writeLong(fileLimit.maxSingleSize);
        dest.writeLong(fileLimit.maxTotalSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChooseImagesRequest> CREATOR = new Creator<ChooseImagesRequest>() {
        @Override
        public ChooseImagesRequest createFromParcel(Parcel in) {
            return new ChooseImagesRequest(in);
        }

        @Override
        public ChooseImagesRequest[] newArray(int size) {
            return new ChooseImagesRequest[size];
        }
    };
}
