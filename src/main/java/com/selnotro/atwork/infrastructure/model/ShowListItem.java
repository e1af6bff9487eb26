package com.selnotro.atwork.infrastructure.model;

/**
 * Anything that a list of people or chats shows as one row: a user, a member, a discussion.
 */
public interface ShowListItem {

    String getId();

    /** The name that the row shows. */
    String getTitle();

    String getAvatar();

    String getDomainId();

    /**
     * The item's status: a user's account activation (a String), a meeting member's call status;
     * null when the item has none.
     */
    Object getStatus();
}
