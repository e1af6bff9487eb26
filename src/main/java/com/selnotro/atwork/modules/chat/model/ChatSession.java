package com.selnotro.atwork.modules.chat.model;

import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;

/**
 * What a chat session is opened with: the other side, its type and organisation.
 */
public class ChatSession {

    public String identifier;

    public SessionType type;

    public String name;

    public String orgId;

    /** A session with an app: the app's id and name. */
    public static ChatSession newSession(SessionType type, App app) {
        ChatSession session = new ChatSession();
        session.type = type;
        session.identifier = app.mAppId;
        session.name = app.mAppName;
        return session;
    }

    public ChatSession setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }
}
