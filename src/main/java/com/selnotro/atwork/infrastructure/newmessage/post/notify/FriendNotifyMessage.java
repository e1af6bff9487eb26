package com.selnotro.atwork.infrastructure.newmessage.post.notify;

/**
 * A notice about friends (an invitation, an accepted one); these gather in a session of their own.
 */
public class FriendNotifyMessage {

    /** The sender of friend notices, which is also the identifier of their session. */
    public static final String FROM = "friend_notice";
}
