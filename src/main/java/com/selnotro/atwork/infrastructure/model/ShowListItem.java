package com.selnotro.atwork.infrastructure.model;

/**
 * Anything that a list of people or chats shows as one row: a user, a member, a discussion.
 */
public interface ShowListItem {

    String getId();
}
