/*
 * A plain enum of three friend visibility options, with no parsing or behaviour.
 */
package com.selnotro.atwork.infrastructure.model.domain;

public enum FriendVisibility {
    FRIEND_ONLY,
    RELATION_EXISTENCE,
    UN_LIMIT;
}
