// Stand-in for the Tang conference SDK's intArray (a media engine, not rebuilt here); no registry serves it.
package com.tang.gnettangsdk;

/**
 * A fixed-size array of conference user ids, as the audio calls take them.
 */
public class intArray {

    private final long[] mItems;

    public intArray(int count) {
        mItems = new long[count];
    }

    public void setitem(int index, long value) {
        mItems[index] = value;
    }

    long getitem(int index) {
        return mItems[index];
    }
}
