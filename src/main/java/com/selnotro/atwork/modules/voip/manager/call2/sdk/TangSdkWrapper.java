package com.selnotro.atwork.modules.voip.manager.call2.sdk;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.modules.voip.call2.VoipCallManager;
import com.selnotro.atwork.modules.voip.manager.call2.util.TangUserHelper;
import com.tang.gnettangsdk.CGNetTangConference;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.IGNetTangConferenceSink;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;

/**
 * One QSY call's connection to the Tang conference: starts (joins), leaves, ends and reconnects
 * it, answers who is in it, and hands the conference's events on to VoipCallManager. Its audio,
 * video and desktop parts are the three controllers, there while a conference is. It is valid
 * from startCall until reset; VoipCallManager makes a new one for each call.
 */
public class TangSdkWrapper implements IGNetTangConferenceSink {

    /**
     * Static and shared by every wrapper; null until init runs.
     */
    private static String sLicenseCode;

    private CGNetTangConference mConference;

    private TangAudioController mAudioController;

    private TangVideoController mVideoController;

    private TangDesktopController mDesktopController;

    /** Sets up the SDK with the app's license, once before any call. */
    public static void init(Context context, String licenseCode) {
        // A null license is kept as "", so startCall fails as not set up only before init.
        sLicenseCode = licenseCode == null ? "" : licenseCode;
    }

    public boolean isValid() {
        return mConference != null;
    }

    /**
     * Joins the conference with that number as the call's own member. Returns 0, or -1 when the
     * SDK is not set up, a conference is already started or there is no own member.
     */
    public int startCall(String confNumber) {
        // A second startCall without reset in between returns -1.
        if (sLicenseCode == null || mConference != null) {
            return -1;
        }
        VoipMeetingMember self = VoipCallManager.getInstance().getSelfMember();
        if (self == null) {
            return -1;
        }
        // The controllers exist from here on, even when the join fails, until reset.
        mConference = new CGNetTangConference(this);
        mAudioController = new TangAudioController(mConference);
        mVideoController = new TangVideoController(mConference);
        mDesktopController = new TangDesktopController(mConference);
        // Returns joinConf's code; the outcome of the join comes through onConfJoined.
        return mConference.joinConf(confNumber, self.mUserId);
    }

    /** Ends the conference for everyone. 0 when asked; the end comes back through onConfLeft. */
    public int endConf() {
        // -1 when there is no conference.
        return mConference == null ? -1 : mConference.endConf();
    }

    /** Leaves the conference, which goes on for the others. */
    public int leaveConf() {
        return mConference == null ? -1 : mConference.leaveConf();
    }

    public int reconnectConf() {
        return mConference == null ? -1 : mConference.reconnectConf();
    }

    /** Lets go of the conference; no more events come from it. */
    public void reset() {
        if (mConference != null) {
            // After the release startCall can run again on this wrapper, since mConference is
            // null.
            mConference.release();
        }
        mConference = null;
        mAudioController = null;
        mVideoController = null;
        mDesktopController = null;
    }

    /**
     * These controllers are null before startCall and after reset.
     */
    public TangAudioController getAudioController() {
        return mAudioController;
    }

    public TangVideoController getVideoController() {
        return mVideoController;
    }

    public TangDesktopController getDesktopController() {
        return mDesktopController;
    }

    /**
     * 0 when there is no conference.
     */
    public long getUserCount() {
        return mConference == null ? 0 : mConference.getUserCount();
    }

    /**
     * null when there is no conference.
     */
    public IGNetTangUser getUserAt(int index) {
        return mConference == null ? null : mConference.getUserAt(index);
    }

    public IGNetTangUser getUserByName(String userName) {
        return mConference == null ? null : mConference.getUserByName(userName);
    }

    public IGNetTangUser getUserByID(long userId) {
        return mConference == null ? null : mConference.getUserByID(userId);
    }

    // The conference's events, on the main thread.

    @Override
    public void onConfJoined(TANG_JOINCONF_STATUS status) {
        // swigValue gives the SDK enum's int value.
        VoipCallManager.getInstance().onConfJoined(status.swigValue());
    }

    @Override
    public void onConfLeft(TANG_LEFTCONF_REASON reason) {
        VoipCallManager.getInstance().onConfLeft(reason.swigValue());
    }

    @Override
    public void onUserAdded(IGNetTangUser user) {
        // Conference users are passed on by the app's user id from TangUserHelper.
        VoipCallManager.getInstance().onUserJoined(TangUserHelper.toUserId(user));
    }

    @Override
    public void onUserRemoved(IGNetTangUser user) {
        VoipCallManager.getInstance().onUserLeft(TangUserHelper.toUserId(user));
    }

    @Override
    public void onUserPropertyChanged(IGNetTangUser user) {
        // The SDK user is passed on whole, not mapped to an id.
        VoipCallManager.getInstance().onTangUserChanged(user);
    }

    @Override
    public void onAudioDataReady(boolean ready) {
        VoipCallManager.getInstance().onAudioDataReady(ready);
    }

    @Override
    public void onLoudSpeakerStatusChanged(boolean on) {
        VoipCallManager.getInstance().notifySpeakerChanged(on);
    }

    @Override
    public void onSessionError(CGNetTangSessionErrorInfo errorInfo) {
        VoipCallManager.getInstance().onSessionErrorHandle(errorInfo);
    }
}
