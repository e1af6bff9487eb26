package com.selnotro.atwork.infrastructure.newmessage.type;

/**
 * The kind of chat a message goes to: one user or a discussion.
 */
public enum ChatType {
    User,
    Discussion;

    public String stringValue() {
        return name();
    }

    /** The chat type named by the string ("User" or "Discussion"); a user chat for anything else. */
    public static ChatType toParticipantType(String chatType) {
        return Discussion.name().equalsIgnoreCase(chatType) ? Discussion : User;
    }
}
