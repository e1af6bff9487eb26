package com.selnotro.atwork.infrastructure.newmessage;

/**
 * Whether the login user has read a bing: not yet, or read.
 */
public enum ReadStatus {
    /**
     * Two states only; there is no partly read.
     */
    Unread,
    AbsolutelyRead
}
