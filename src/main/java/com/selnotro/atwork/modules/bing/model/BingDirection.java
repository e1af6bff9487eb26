package com.selnotro.atwork.modules.bing.model;

/**
 * Which bings a list shows: all, the ones the login user sent, or the ones the user received.
 */
public enum BingDirection {
    /**
     * Every bing shown, whichever way it went.
     */
    ALL,
    SEND,
    RECEIVE
}
