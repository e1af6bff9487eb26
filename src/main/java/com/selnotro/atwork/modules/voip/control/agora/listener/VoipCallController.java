package com.selnotro.atwork.modules.voip.control.agora.listener;

/**
 * Who drives an Agora call from outside VoipManager (the call screen's host): VoipManager tells
 * it how the call goes from this side, so that it can tell the server and close the call; the
 * call screen hands it the user's taps that need the server or another screen.
 */
public interface VoipCallController {

    /** The originator's call has started ringing at the others. */
    void onCallInitiated();

    /** The originator hung up before anyone answered. */
    void onCallCancelled();

    /** The recipient declined the call. */
    void onCallRejected();

    /** A call that had got going ended; reason -1 means this side hung up. */
    void onCallEnded(int reason);

    /** The recipient picked up. */
    void onAccept();

    /** The recipient's talking starts, right after the pick-up. */
    void onStartTalking();

    /** Nobody answered the originator in time. */
    void onCallTimeout();

    /** The user wants to invite more members. */
    void onInvite();

    /** The call screen goes, the call goes on. */
    void onMinimize();
}
