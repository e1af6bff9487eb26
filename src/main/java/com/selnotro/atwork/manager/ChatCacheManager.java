package com.selnotro.atwork.manager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Chat data kept in memory for the current login; emptied before each login attempt.
 */
public class ChatCacheManager extends ConcurrentHashMap<String, Object> {

    /**
     * One shared map; as a ConcurrentHashMap it takes no null keys or values.
     */
    private static final ChatCacheManager INSTANCE = new ChatCacheManager();

    public static ChatCacheManager getInstance() {
        return INSTANCE;
    }
}
