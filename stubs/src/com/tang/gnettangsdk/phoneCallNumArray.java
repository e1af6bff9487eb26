// Stand-in for the Tang conference SDK's phoneCallNumArray (a media engine, not rebuilt here); no registry serves it.
package com.tang.gnettangsdk;

/**
 * A fixed-size array of phone lines, as the audio calls take them.
 */
public class phoneCallNumArray {

    private final PhoneCallNum[] mItems;

    public phoneCallNumArray(int count) {
        mItems = new PhoneCallNum[count];
    }

    public void setitem(int index, PhoneCallNum value) {
        mItems[index] = value;
    }

    PhoneCallNum getitem(int index) {
        return mItems[index];
    }
}
