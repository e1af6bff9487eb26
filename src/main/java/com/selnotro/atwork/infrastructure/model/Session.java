package com.selnotro.atwork.infrastructure.model;

/**
 * A chat session: identified by the other side's id (a user, a discussion, an app).
 */
public class Session {

    public String identifier;

    public SessionType type;

    public String name;

    public String orgId;
}
