// Stand-in for the Tang conference SDK's IGNetTangUser (a media engine, not rebuilt here); no registry serves it.
package com.tang.gnettangsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A user in a conference: its id there (never 0), its name (the app user id, or the number of a
 * phone line), its type (0 an app user, 1 a phone line) and its audio status: 0 none, 1 to 3 on
 * the app (1 open, 2 and 3 muted), 4 to 6 on a phone line (4 open, 5 and 6 muted). Properties
 * ("isSpeaking", "videoShareStatus") are numbers, 0 when not set.
 */
public class IGNetTangUser {

    public static final int USER_TYPE_APP = 0;

    public static final int USER_TYPE_PHONE = 1;

    private final long mUserId;

    private final String mUserName;

    private final int mUserType;

    private long mAudioStatus;

    private final Map<String, Integer> mProperties = new HashMap<>();

    IGNetTangUser(long userId, String userName, int userType, long audioStatus) {
        mUserId = userId;
        mUserName = userName;
        mUserType = userType;
        mAudioStatus = audioStatus;
    }

    public long getUserID() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public int getUserType() {
        return mUserType;
    }

    public synchronized long getAudioStatus() {
        return mAudioStatus;
    }

    public synchronized CGNetTangVariant getProperty(String name) {
        CGNetTangVariant value = new CGNetTangVariant();
        Integer number = mProperties.get(name);
        if (number != null) {
            value.setIntVal(number);
            value.setUintVal(number);
            value.setBoolVal(number != 0);
        }
        return value;
    }

    synchronized void setAudioStatus(long audioStatus) {
        mAudioStatus = audioStatus;
    }

    synchronized void setProperty(String name, int value) {
        mProperties.put(name, value);
    }
}
