package com.selnotro.atwork.infrastructure.model;

/**
 * Who the other side of a chat session is; Service: a service app.
 */
public enum SessionType {
    Service
}
