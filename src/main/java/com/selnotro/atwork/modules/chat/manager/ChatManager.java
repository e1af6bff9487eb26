package com.selnotro.atwork.modules.chat.manager;

import android.app.Activity;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.model.ChatSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat sessions of this run of the app, by identifier.
 */
public class ChatManager {

    private static final ChatManager INSTANCE = new ChatManager();

    private final Map<String, Session> mSessions = new ConcurrentHashMap<>();

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    /** Makes the session known (a new one, or the same one again) before its chat opens. */
    public Session openSession(ChatSession chatSession) {
        Session session = mSessions.get(chatSession.identifier);
        if (session == null) {
            session = new Session();
            session.identifier = chatSession.identifier;
            mSessions.put(session.identifier, session);
        }
        session.type = chatSession.type;
        session.name = chatSession.name;
        session.orgId = chatSession.orgId;
        return session;
    }

    /** The known session of the identifier, or null; the second argument is not used here. */
    public Session getSession(String identifier, Object unused) {
        return identifier == null ? null : mSessions.get(identifier);
    }

    /** Opens the session's chat. */
    public void enterChat(Activity activity, Session session) {
        activity.startActivity(ChatDetailActivity.newIntent(activity, session.identifier));
    }

    public void deleteSession(String identifier) {
        if (identifier != null) {
            mSessions.remove(identifier);
        }
    }
}
