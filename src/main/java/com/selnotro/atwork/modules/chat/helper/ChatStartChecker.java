package com.selnotro.atwork.modules.chat.helper;

import com.selnotro.atwork.manager.UserManager;

/**
 * Whether the login user may start a chat with a user: colleagues may always; someone who
 * shares no organisation with the user only when they are friends.
 */
public class ChatStartChecker {

    /** Told true (may chat), false (may not) or null (unknown: the organisations are not loaded). */
    public interface ChatStartListener {
        void onResult(Boolean permitted);
    }

    /**
     * @param colleague true when the users share an organisation, false when they don't, null when
     *                  that is not known yet
     */
    public static void check(String userId, Boolean colleague, ChatStartListener listener) {
        // Unknown colleague state: the listener gets null and no friend check is made.
        if (colleague == null) {
            listener.onResult(null);
        } else if (colleague) {
            listener.onResult(true);
        } else {
            // For non-colleagues, the friend check's answer goes to the listener as it comes.
            UserManager.getInstance().checkIsFriend(userId, listener::onResult);
        }
    }
}
