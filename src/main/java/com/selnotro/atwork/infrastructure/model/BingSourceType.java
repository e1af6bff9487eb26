package com.selnotro.atwork.infrastructure.model;

/**
 * Where a bing went: to users, or into a discussion.
 */
public enum BingSourceType {
    /**
     * SourceInfo parcels these by name() and reads them back with valueOf, so both sides need the
     * same constant names.
     */
    USER,
    DISCUSSION
}
