// Stand-in for the Tang conference SDK's CGNetTangSessionErrorInfo (a media engine, not rebuilt here); no registry serves it.
package com.tang.gnettangsdk;

/**
 * An error in one part of a conference. For the audio part, message id 0 is a phone line that
 * could not be dialled.
 */
public class CGNetTangSessionErrorInfo {

    private final GNetTangSessionType mSessionType;

    private final long mMessageId;

    CGNetTangSessionErrorInfo(GNetTangSessionType sessionType, long messageId) {
        mSessionType = sessionType;
        mMessageId = messageId;
    }

    public GNetTangSessionType getSessionType() {
        return mSessionType;
    }

    public long getMessageID() {
        return mMessageId;
    }
}
