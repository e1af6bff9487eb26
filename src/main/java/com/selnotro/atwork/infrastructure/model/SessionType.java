package com.selnotro.atwork.infrastructure.model;

/**
 * Who the other side of a chat session is: one user, a discussion (group), a service app, or a
 * meeting's chat.
 */
public enum SessionType {
    /**
     * Gson maps the JSON "type" to these by constant name, so a rename changes what parses.
     */
    User,
    Discussion,
    Service,
    Meeting
}
