package com.selnotro.atwork.infrastructure.model.voip;

/**
 * How a member's voice reaches a QSY call: none, the app (VoIP) or a phone line (TEL).
 */
public enum AudioType {
    /**
     * Every MemberState starts at NONE until its audio type is set.
     */
    NONE, VOIP, TEL
}
