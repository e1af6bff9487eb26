// Stand-in for the Tang conference SDK's TANG_LEFTCONF_REASON (a media engine, not rebuilt here); no registry serves it.
package com.tang.gnettangsdk;

/**
 * Why this client is out of a conference: it left, the network dropped, or another client ended
 * the conference for everyone.
 */
public enum TANG_LEFTCONF_REASON {
    LEFTCONFREASON_SELFLEFT(0),
    LEFTCONFREASON_NETWORKDISCONNECT(1),
    LEFTCONFREASON_CONFENDED(2);

    private final int mValue;

    TANG_LEFTCONF_REASON(int value) {
        mValue = value;
    }

    public int swigValue() {
        return mValue;
    }

    public static TANG_LEFTCONF_REASON swigToEnum(int value) {
        for (TANG_LEFTCONF_REASON reason : values()) {
            if (reason.mValue == value) {
                return reason;
            }
        }
        throw new IllegalArgumentException("No enum " + TANG_LEFTCONF_REASON.class + " with value " + value);
    }
}
