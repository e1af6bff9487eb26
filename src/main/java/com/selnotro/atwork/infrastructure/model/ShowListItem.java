package com.selnotro.atwork.infrastructure.model;

import android.os.Parcelable;

/**
 * Anything that a list of people or chats shows as one row: a user, a member, a discussion.
 * Parcelable, so that pickers can hand rows to each other.
 */
public interface ShowListItem extends Parcelable {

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

    /** The row's second line (a found message's text), or null. */
    default String getInfo() {
        return null;
    }

    /** Whether the row is picked in a selection list; rows that can't be picked never are. */
    default boolean isSelect() {
        return false;
    }

    default void select(boolean select) {
    }
}
