/*
 * Finishes a pick made for a follow-up action. For a message forward, it opens a chat with the
 * picked discussion or user, passes along the messages to send, and closes the picking screen; any
 * other action does nothing.
 */
package com.selnotro.atwork.modules.group.helper;

import android.app.Activity;

import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.manager.ChatManager;
import com.selnotro.atwork.modules.chat.model.ChatSession;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;

/**
 * Carries out what a selection was made for, with the picked user or discussion: forwarding
 * messages opens the chat with the pick, which sends them.
 */
public class SelectToHandleHelper {

    /**
     * Shared instance; the class holds no state.
     */
    public static final SelectToHandleHelper INSTANCE = new SelectToHandleHelper();

    public void handle(Activity activity, SelectToHandleAction action, ShowListItem item) {
        if (action instanceof TransferMessageControlAction) {
            // A Discussion opens a discussion session, and any other item is taken as a user.
            SessionType type = item instanceof Discussion ? SessionType.Discussion : SessionType.User;
            // The session is entered before the chat screen starts; that screen gets the item's id
            // together with the messages.
            ChatManager.getInstance().enterChatSession(ChatSession.create(type, item));
            activity.startActivity(ChatDetailActivity.getIntentWithMessages(activity, item.getId(),
                    ((TransferMessageControlAction) action).getSendMessageList()));
            // Finishing removes the picking screen from the back stack, so back from the chat does
            // not return to it.
            activity.finish();
        }
    }
}
