package com.selnotro.atwork.modules.voip.model;

/**
 * The layouts of the call screen: ringing, and voice or video for two people or a group.
 */
public enum CallType {
    /**
     * RECEIVE_CALL is the only layout shown before the call is answered.
     */
    RECEIVE_CALL, AUDIO_P2P, AUDIO_GROUP, VIDEO_P2P, VIDEO_GROUP
}
