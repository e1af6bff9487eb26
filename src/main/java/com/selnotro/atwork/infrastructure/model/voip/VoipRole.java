package com.selnotro.atwork.infrastructure.model.voip;

/**
 * Who started the call, and who was called.
 */
public enum VoipRole {
    /**
     * Kept for each member as VoipMeetingMember's role.
     */
    Originator, Recipient
}
