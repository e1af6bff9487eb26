package com.selnotro.atwork.modules.chat.service;

import android.content.Context;

import com.foreverht.cache.UserCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.modules.wallet.redenvelope2.RedEnvelopeHelper;
import com.selnotro.atwork.modules.chat.audio.ChatRefreshHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The login user's sessions as last loaded from the server, kept in memory, and sending a
 * message into one of them.
 */
public class SessionManager {

    /**
     * Guarded by itself: every read and write is inside synchronized (sSessions).
     */
    private static final List<Session> sSessions = new ArrayList<>();

    /** The sessions, the one with the latest message first. */
    public static List<Session> getSessions() {
        synchronized (sSessions) {
            // Callers get a copy, so changing the returned list leaves the kept one alone. The
            // Session objects are shared, though.
            List<Session> sessions = new ArrayList<>(sSessions);
            // Descending lastTime: 300 comes before 200. Long.compare avoids the overflow that
            // subtracting could give.
            Collections.sort(sessions, (a, b) -> Long.compare(b.lastTime, a.lastTime));
            return sessions;
        }
    }

    /** The session with this user or discussion, or null. */
    public static Session getSession(String identifier) {
        synchronized (sSessions) {
            for (Session session : sSessions) {
                // Every kept session needs a non-null identifier. A null argument matches none.
                if (session.identifier.equals(identifier)) {
                    return session;
                }
            }
            return null;
        }
    }

    /** Keeps the session, in place of one with the same user or discussion. */
    public static void putSession(Session session) {
        synchronized (sSessions) {
            // Removes by Session.equals before adding, so an equal session is not kept twice.
            // Order does not matter, since getSessions sorts.
            sSessions.remove(session);
            sSessions.add(session);
        }
    }

    /** Forgets the session with this user, discussion or app. */
    public static void removeSession(String identifier) {
        synchronized (sSessions) {
            sSessions.removeIf(session -> session.identifier.equals(identifier));
        }
    }

    /**
     * Loads the sessions from the server and keeps them, and the other users of one-to-one
     * sessions in UserCache; the callback gets them the latest first.
     */
    public static void loadSessions(Context context, ApiCallback<List<Session>> callback) {
        MessageApi.querySessions(context, new ApiCallback<List<Session>>() {
            @Override
            public void onSuccess(List<Session> sessions) {
                synchronized (sSessions) {
                    // Replaced wholesale, so sessions made locally by enterChatSession that the
                    // server does not return are dropped.
                    sSessions.clear();
                    sSessions.addAll(sessions);
                }
                // Iterates the server's list outside the lock. Only one-to-one sessions fill
                // UserCache.
                for (Session session : sessions) {
                    if (SessionType.User.equals(session.type)) {
                        User user = new User();
                        user.mUserId = session.identifier;
                        user.mDomainId = session.mDomainId;
                        user.mName = session.name;
                        user.mAvatar = session.avatar;
                        UserCache.getInstance().setUserCache(user);
                    }
                }
                // The sorted copy, not the server's list as it came.
                callback.onSuccess(getSessions());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Sends the message into the session: the session shows it as its last message at once, while
     * sending, then sent or failed. The chat screen and the session list are told of each change.
     */
    public static void sendMessage(Session session, ChatPostMessage message) {
        // The session shows the message as sending before the server is asked, and the list is
        // told at once.
        message.chatStatus = SendStatus.Sending;
        session.lastMessageContent = message.getSessionShowText();
        session.lastMessageFrom = message.from;
        session.lastTime = message.deliveryTime;
        session.sendStatus = SendStatus.Sending;
        // Keeps a session that was not known yet, such as a chat opened for the first time.
        putSession(session);
        ChatRefreshHelper.refreshChatList();

        MessageApi.sendMessage(AtworkApplication.appContext, session.type, message, new ApiCallback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage sent) {
                // The server's time replaces the local one, so ordering follows the server.
                message.deliveryTime = sent.deliveryTime;
                message.chatStatus = SendStatus.Sended;
                session.lastTime = sent.deliveryTime;
                session.sendStatus = SendStatus.Sended;
                if (message instanceof RedEnvelopeChatMessage) {
                    // A red envelope also sends out its delivery id, once sent.
                    RedEnvelopeHelper.sendSuccessBroadcast(new ArrayList<>(Collections.singletonList(message.deliveryId)));
                }
                ChatRefreshHelper.refreshChat();
                ChatRefreshHelper.refreshChatList();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure the session keeps the local time and shows the message as failed.
                message.chatStatus = SendStatus.Not_Send;
                session.sendStatus = SendStatus.Not_Send;
                ChatRefreshHelper.refreshChat();
                ChatRefreshHelper.refreshChatList();
            }
        });
    }

    /** Forgets the sessions, when the user logs out. */
    public static void clear() {
        synchronized (sSessions) {
            sSessions.clear();
        }
    }
}
