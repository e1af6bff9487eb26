package com.selnotro.atwork.infrastructure.model.app;

/**
 * An app built into the client (the mail app).
 */
public class LocalApp extends App {

    @Override
    public String getType() {
        return TYPE_LOCAL;
    }
}
