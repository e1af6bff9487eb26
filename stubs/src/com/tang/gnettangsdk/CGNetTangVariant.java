// Stand-in for the Tang conference SDK's CGNetTangVariant (a media engine, not rebuilt here); no registry serves it.
package com.tang.gnettangsdk;

/**
 * One property value read from the conference: a boolean, an unsigned number or a signed number,
 * whichever the property is. The reader passes an empty one and the conference fills it.
 */
public class CGNetTangVariant {

    private boolean mBoolVal;

    private long mUintVal;

    private int mIntVal;

    public boolean getBoolVal() {
        return mBoolVal;
    }

    public long getUintVal() {
        return mUintVal;
    }

    public int getIntVal() {
        return mIntVal;
    }

    void setBoolVal(boolean value) {
        mBoolVal = value;
    }

    void setUintVal(long value) {
        mUintVal = value;
    }

    void setIntVal(int value) {
        mIntVal = value;
    }
}
