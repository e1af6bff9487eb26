/*
 * Works out the session type for the message's recipient, marks the message as sending, and sends
 * it through MessageApi. The callback sets the message's final status. On success the message is
 * passed to ChatMessageCenter. On failure ErrorHandler is called and the message stays marked as
 * not sent.
 */
package com.selnotro.atwork.modules.chat.service;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.modules.chat.util.ChatMessageCenter;
import com.selnotro.atwork.utils.ErrorHandler;

/**
 * Sends a message that has no row of its own in the chat (an event to a service app) to the
 * server; once stored, the chat reads its session again, with what the server answered.
 */
public class MessageSender {

    private static final MessageSender INSTANCE = new MessageSender();

    public static MessageSender getInstance() {
        return INSTANCE;
    }

    public void sendMessage(ChatPostMessage message) {
        Session session = SessionManager.getSession(message.to);
        // A known session supplies the type. Otherwise a message to an app goes as Service, and
        // any other message goes as User.
        SessionType type = session != null ? session.type : ChatType.App == message.mToType ? SessionType.Service : SessionType.User;
        message.chatStatus = SendStatus.Sending;
        MessageApi.sendMessage(AtworkApplication.appContext, type, message, new ApiCallback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage sent) {
                message.chatStatus = SendStatus.Sended;
                // The original message, not the server's answer, is posted; only its status has
                // changed.
                ChatMessageCenter.postMessage(message);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                message.chatStatus = SendStatus.Not_Send;
                ErrorHandler.handleCommonError(errorCode, errorMsg);
            }
        });
    }
}
