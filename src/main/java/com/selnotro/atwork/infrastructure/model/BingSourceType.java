package com.selnotro.atwork.infrastructure.model;

/**
 * Whom something is sent to: a user or a discussion.
 */
public enum BingSourceType {
    USER,
    DISCUSSION
}
