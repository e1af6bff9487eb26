package com.selnotro.atwork.infrastructure.permission;

import java.util.HashMap;
import java.util.Map;

/**
 * Permission requests waiting for the user's answer, by request code.
 */
public class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    private final Map<Integer, Runnable> pendingRequests = new HashMap<>();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /** Drops the waiting requests, when their screen leaves the foreground. */
    public void clear() {
        pendingRequests.clear();
    }
}
