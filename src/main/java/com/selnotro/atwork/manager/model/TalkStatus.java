package com.selnotro.atwork.manager.model;

/**
 * Whether the login user may talk to an employee, as the organisation decides.
 */
public enum TalkStatus {
    /**
     * CHECK_FAILED keeps an unknown answer apart from a refusal.
     */
    CAN_TALK, CANNOT_TALK,
    /** The server could not be asked. */
    CHECK_FAILED
}
