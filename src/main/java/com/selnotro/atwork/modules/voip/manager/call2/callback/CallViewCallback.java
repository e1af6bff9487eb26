package com.selnotro.atwork.modules.voip.manager.call2.callback;

import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;

import java.util.ArrayList;

/**
 * The QSY call screen as VoipCallManager drives it through a call: who is in it, connecting,
 * accepted, cancelled, timed out and ended, and the phone number the call's audio is on.
 */
public interface CallViewCallback {

    /** Shows (or refreshes) a member; the screen loads the user's details by id and domain. */
    void showMember(String userId, String domainId);

    /**
     * Shows a group call's group.
     */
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

    // What the call screen asks of its host.

    void onInviteClicked();

    /** The call goes on minimized. */
    void resume();

    /** The canned replies to a ringing call; null when there are none. */
    ArrayList<String> getReplyMessages();

    /**
     * index is a position in the list getReplyMessages returned.
     */
    void sendReplyMessage(int index);

    /**
     * The call's group was changed on the screen.
     */
    void onGroupChanged(VoipMeetingGroup group);

    /**
     * The 1:1 peer changed; id and domain pair as in showMember.
     */
    void onPeerChanged(String userId, String domainId);

    /** The login user's phone numbers the call's voice can move to. */
    ArrayList<String> getPhoneTypes();
}
