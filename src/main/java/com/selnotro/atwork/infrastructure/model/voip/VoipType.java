package com.selnotro.atwork.infrastructure.model.voip;

/**
 * Whether a meeting is voice only or with video.
 */
public enum VoipType {
    /**
     * One per session, as its mVoipType. The media bits of a QSY call are CallType.
     */
    VOICE, VIDEO
}
