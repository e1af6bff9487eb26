package com.selnotro.atwork.infrastructure.model.app.type;

/**
 * How firmly the organisation puts an app on its users' lists; Enforce: it cannot be removed.
 */
public enum AppEnforceLevel {
    Enforce;

    /** The level of the server's value ("enforce"), or null for none. */
    public static AppEnforceLevel fromString(String value) {
        // The match ignores case, so "ENFORCE" counts too. Null or any other value gives null,
        // meaning no level.
        return "enforce".equalsIgnoreCase(value) ? Enforce : null;
    }
}
