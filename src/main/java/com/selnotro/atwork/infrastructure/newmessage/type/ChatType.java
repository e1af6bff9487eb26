package com.selnotro.atwork.infrastructure.newmessage.type;

/**
 * The kind of chat a message goes to: one user, a discussion, a service app, or a bing (a reply
 * to it).
 */
public enum ChatType {
    User,
    Discussion,
    App,
    Bing;

    /**
     * Same as name(), such as "Discussion". Renaming a constant changes the string sent.
     */
    public String stringValue() {
        return name();
    }

    /** The chat type named by the string ("User" or "Discussion"); a user chat for anything else. */
    public static ChatType toParticipantType(String chatType) {
        // Case is ignored. Null, "App" and "Bing" all give User.
        return Discussion.name().equalsIgnoreCase(chatType) ? Discussion : User;
    }
}
