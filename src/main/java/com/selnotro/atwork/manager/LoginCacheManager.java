package com.selnotro.atwork.manager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Data kept in memory for the current login; emptied before each login attempt.
 */
public class LoginCacheManager extends ConcurrentHashMap<String, Object> {

    /**
     * One map for the whole process. As a ConcurrentHashMap it rejects null keys and values.
     */
    private static final LoginCacheManager INSTANCE = new LoginCacheManager();

    public static LoginCacheManager getInstance() {
        return INSTANCE;
    }
}
