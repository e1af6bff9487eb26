// Stand-in for the Tang conference SDK's PhoneCallNum (a media engine, not rebuilt here); no registry serves it.
package com.tang.gnettangsdk;

/**
 * One phone line to dial into the conference: the number, and the conference user whose audio it
 * carries (0 for a line that joins as a user of its own).
 */
public class PhoneCallNum {

    private long mNUserID;

    private String mSPhoneNum;

    public void setNUserID(long userId) {
        mNUserID = userId;
    }

    public void setSPhoneNum(String phoneNum) {
        mSPhoneNum = phoneNum;
    }

    long getNUserID() {
        return mNUserID;
    }

    String getSPhoneNum() {
        return mSPhoneNum;
    }
}
