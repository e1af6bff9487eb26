package com.selnotro.atwork.modules.voip.manager.call2.sdk;

import com.tang.gnettangsdk.CGNetTangConference;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.intArray;
import com.tang.gnettangsdk.phoneCallNumArray;

/**
 * The audio of a QSY call's conference: phone lines (dial, hang up, bridge with an app user),
 * muting, the loudspeaker and the audio properties ("audioDataReady", "loudSpeakerStatus").
 */
public class TangAudioController {

    private final CGNetTangConference mConference;

    /**
     * Package-private: TangSdkWrapper makes it for each conference.
     */
    TangAudioController(CGNetTangConference conference) {
        mConference = conference;
    }

    /** Hangs up this client's phone lines and brings its audio back to the app. */
    public int reset() {
        // Returns the conference's result code, as all methods here do.
        return mConference.resetAudio();
    }

    /** Brings this client's audio back to the app after its phone line was hung up. */
    public int resume() {
        return mConference.resumeAudio();
    }

    public int getPropertyValue(String key, CGNetTangVariant value) {
        return mConference.getAudioPropertyValue(key, value);
    }

    /**
     * count is how many entries of calls are used.
     */
    public int startCalls(phoneCallNumArray calls, int count) {
        return mConference.startCalls(calls, count);
    }

    /**
     * count is how many entries of users are used, as for muting.
     */
    public int hangUpUsers(intArray users, int count) {
        return mConference.hangUpUsers(users, count);
    }

    public int muteUsers(intArray users, int count) {
        return mConference.muteUsers(users, count);
    }

    public int unmuteUsers(intArray users, int count) {
        return mConference.unmuteUsers(users, count);
    }

    public int enableSpeakerphone() {
        return mConference.setLoudSpeaker(true);
    }

    public int disableSpeakerphone() {
        return mConference.setLoudSpeaker(false);
    }

    /** Joins an app user's audio with the phone line that carries it. */
    public int bridgeUsers(long userId, long phoneUserId) {
        // The two ids are conference user ids: the app user and the phone line's user.
        return mConference.bridgeUsers(userId, phoneUserId);
    }
}
