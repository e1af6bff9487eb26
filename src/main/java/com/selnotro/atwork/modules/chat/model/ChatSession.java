package com.selnotro.atwork.modules.chat.model;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.app.App;

/**
 * What a chat session is opened with: the other side (a user, a discussion, an app), its type,
 * name, avatar and organisation. Built by the screens that start a chat and handed to
 * ChatManager.enterChatSession.
 */
public class ChatSession {

    public String identifier;

    public SessionType type;

    public String name;

    public String orgId;

    public String domainId;

    public String avatar;

    public static ChatSession newInstance() {
        return new ChatSession();
    }

    /** A session with an app: the app's id and name. */
    public static ChatSession newSession(SessionType type, App app) {
        // Domain, avatar and organisation stay null. enterChatSession then keeps the known
        // session's domain and avatar, but sets its organisation to null.
        ChatSession session = new ChatSession();
        session.type = type;
        session.identifier = app.mAppId;
        session.name = app.mAppName;
        return session;
    }

    /** The chat of a session of the session list. */
    public static ChatSession of(Session session) {
        // Copies every field that enterChatSession writes, so re-entering a session leaves it as
        // it was.
        return newInstance().setType(session.type).setIdentifier(session.identifier).setDomainId(session.mDomainId)
                .setName(session.name).setAvatar(session.avatar).setOrgId(session.orgId);
    }

    /** A session with the user or discussion that the item shows. */
    public static ChatSession create(SessionType type, ShowListItem item) {
        // No organisation is set, so entering with this clears the known session's organisation.
        return newInstance().setType(type).setIdentifier(item.getId()).setDomainId(item.getDomainId())
                .setName(item.getTitle()).setAvatar(item.getAvatar());
    }

    /**
     * The setters return this so that they can be chained, as in "of" and "create".
     */
    public ChatSession setType(SessionType type) {
        this.type = type;
        return this;
    }

    public ChatSession setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public ChatSession setDomainId(String domainId) {
        this.domainId = domainId;
        return this;
    }

    public ChatSession setName(String name) {
        this.name = name;
        return this;
    }

    public ChatSession setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public ChatSession setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }
}
