// Stand-in for the Tang conference SDK's TANG_JOINCONF_STATUS (a media engine, not rebuilt here); no registry serves it.
package com.tang.gnettangsdk;

/**
 * How joining (or rejoining) a conference ended, as its number travels in the join callback.
 */
public enum TANG_JOINCONF_STATUS {
    JOINCONFSTATUS_SUCCEEDED(0),
    JOINCONFSTATUS_RECONNECTSUCCEEDED(1),
    JOINCONFSTATUS_NETWORKCONNECTFAILED(2),
    JOINCONFSTATUS_NETWORKAUTHFAILED(3),
    JOINCONFSTATUS_GETCONFINFOFAILED(4),
    JOINCONFSTATUS_GETUSERINFOFAILED(5);

    private final int mValue;

    TANG_JOINCONF_STATUS(int value) {
        mValue = value;
    }

    public int swigValue() {
        return mValue;
    }

    public static TANG_JOINCONF_STATUS swigToEnum(int value) {
        for (TANG_JOINCONF_STATUS status : values()) {
            if (status.mValue == value) {
                return status;
            }
        }
        throw new IllegalArgumentException("No enum " + TANG_JOINCONF_STATUS.class + " with value " + value);
    }
}
