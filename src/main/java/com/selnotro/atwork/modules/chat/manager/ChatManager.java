package com.selnotro.atwork.modules.chat.manager;

import android.app.Activity;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.model.ChatSession;
import com.selnotro.atwork.modules.chat.service.SessionManager;

/**
 * Opening chats: the session that the chat screen shows is made known here before it opens (the
 * sessions themselves are kept by SessionManager), and the per-session settings that the session
 * list shows.
 */
public class ChatManager {

    /** Answer of queryNotifySilence: whether the session's notices are muted, null if unknown. */
    public interface NotifySilenceListener {
        void onResult(Boolean isSilence);
    }

    private static final ChatManager INSTANCE = new ChatManager();

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the session known before its chat screen opens: a new session for a user, discussion
     * or app the login user has not chatted with yet, else the known one with the given type,
     * name and organisation. Entering a chat reads it, so its unread count goes.
     */
    public Session enterChatSession(ChatSession chatSession) {
        // The identifier is the other user, the discussion or the app.
        Session session = SessionManager.getSession(chatSession.identifier);
        if (session == null) {
            session = new Session();
            session.identifier = chatSession.identifier;
            // The new session is stored before its fields are set. It is the same object, so what
            // follows lands in the kept session.
            SessionManager.putSession(session);
        }
        // Type, name and organisation are always overwritten, even with null. Domain and avatar
        // are only overwritten when given.
        session.type = chatSession.type;
        session.name = chatSession.name;
        session.orgId = chatSession.orgId;
        if (chatSession.domainId != null) {
            session.mDomainId = chatSession.domainId;
        }
        if (chatSession.avatar != null) {
            session.avatar = chatSession.avatar;
        }
        session.setNewMessageCount(0);
        return session;
    }

    /** The known session of the identifier, or null; the second argument is not used here. */
    public Session getSession(String identifier, Object unused) {
        // A null identifier gives null without a lookup.
        return identifier == null ? null : SessionManager.getSession(identifier);
    }

    /** Opens the session's chat. */
    public void enterChat(Activity activity, Session session) {
        activity.startActivity(ChatDetailActivity.newIntent(activity, session.identifier));
    }

    public void deleteSession(String identifier) {
        if (identifier != null) {
            SessionManager.removeSession(identifier);
        }
    }

    /**
     * A message that came in for its session (the discussion, or the other user): the session shows
     * it as its last message when it is the latest, and counts it unread when asked to.
     */
    public void addMessage(ChatPostMessage message, boolean increaseMsgNum) {
        // The key is "to" for a discussion and for the login user's own message, and "from"
        // otherwise. A message of an unknown session is ignored.
        Session session = SessionManager.getSession(message.isDiscussionChat() || User.isCurrentUser(AtworkApplication.appContext, message.from) ? message.to : message.from);
        if (session == null) {
            return;
        }
        // Equal times count as the latest too, so of two messages at the same time, the one added
        // later shows.
        if (message.deliveryTime >= session.lastTime) {
            session.lastMessageContent = message.getSessionShowText();
            session.lastTime = message.deliveryTime;
        }
        // Counted whether or not the message is the latest.
        if (increaseMsgNum) {
            session.setNewMessageCount(session.getNewMessageCount() + 1);
        }
    }

    public void queryNotifySilence(String identifier, NotifySilenceListener listener) {
        Session session = SessionManager.getSession(identifier);
        // Called at once on the caller's thread. Null when the session is not known.
        listener.onResult(session == null ? null : session.notifySilence);
    }

    /** The messages whose file is being downloaded or sent, by key ("session|message" or the delivery id). */
    private final java.util.Set<String> mTransferring = new java.util.HashSet<>();

    public synchronized void markDownloading(String sessionId, String deliveryId) {
        // Keyed as session and message joined by "|": session "s1" and message "m9" give "s1|m9".
        // updateDownloadStatus builds the same key to remove it.
        mTransferring.add(sessionId + "|" + deliveryId);
    }

    /** The download of the message's file ended. */
    public synchronized void updateDownloadStatus(String sessionId, String deliveryId) {
        mTransferring.remove(sessionId + "|" + deliveryId);
    }

    /**
     * The key is taken as given, so a sending task must be stored and removed under the same
     * string.
     */
    public synchronized void removeSendingTask(String key) {
        mTransferring.remove(key);
    }
}
