package com.selnotro.atwork.infrastructure.model.voip;

/**
 * How a meeting ended, as its call session records it.
 */
public enum MeetingStatus {
    /**
     * The session's mStatus stays null until the meeting ends, then holds one of these.
     */
    SUCCESS, FAILED
}
