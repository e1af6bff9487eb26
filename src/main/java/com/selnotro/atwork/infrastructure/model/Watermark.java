package com.selnotro.atwork.infrastructure.model;

/**
 * That the files of a source (a dropbox space, by its id) are shown under a watermark.
 */
public class Watermark {

    public enum WatermarkSource {
        DROPBOX
    }

    public String mSourceId;

    public WatermarkSource mType;

    /**
     * Equal when both the source id and the type match. String.valueOf turns a null id into the
     * text "null" on both sides, so two null ids are equal without a separate null check.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Watermark)) {
            return false;
        }
        Watermark other = (Watermark) o;
        return String.valueOf(mSourceId).equals(String.valueOf(other.mSourceId)) && mType == other.mType;
    }

    /**
     * Built from the same two values as equals, so equal watermarks always hash alike.
     */
    @Override
    public int hashCode() {
        return String.valueOf(mSourceId).hashCode() * 31 + (mType == null ? 0 : mType.hashCode());
    }
}
