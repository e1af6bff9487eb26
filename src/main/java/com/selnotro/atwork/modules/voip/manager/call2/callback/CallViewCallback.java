package com.selnotro.atwork.modules.voip.manager.call2.callback;

import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;

/**
 * The QSY call screen as VoipCallManager drives it through a call: who is in it, connecting,
 * accepted, cancelled, timed out and ended, and the phone number the call's audio is on.
 */
public interface CallViewCallback {

    /** Shows (or refreshes) a member; the screen loads the user's details by id and domain. */
    void showMember(String userId, String domainId);

    void showGroup(VoipMeetingGroup group);

    void showConnecting();

    void showAccepted();

    /** The caller cancelled before the call was connected. */
    void onCancelled();

    /** The recipient hung up before the call was connected. */
    void showCallEnd();

    /** The call's audio now goes over this phone number. */
    void showPhoneNumber(String phoneNumber);

    /** The call is over; numUsers is how many were in the conference. */
    void onCallEnd(int numUsers);

    /** Nobody answered within the ring time. */
    void showTimeout();
}
