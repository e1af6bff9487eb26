package com.selnotro.atwork.modules.voip.control.agora.listener;

/**
 * Who drives an Agora call from outside VoipManager (the call screen's host): VoipManager tells
 * it how the call goes from this side, so that it can tell the server and close the call.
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
}
