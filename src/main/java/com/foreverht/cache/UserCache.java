package com.foreverht.cache;

import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * The users met in this run of the app (the other members of the login user's chats), by id.
 */
public class UserCache {

    private static final UserCache INSTANCE = new UserCache();

    /**
     * Holds at most 500 users. Past that, the least recently used one is dropped.
     */
    private final LruCache<String, User> mUsers = new LruCache<>(500);

    public static UserCache getInstance() {
        return INSTANCE;
    }

    /** The cached user, or null. */
    public User getUser(String userId) {
        // LruCache rejects a null key, so a null id answers null without asking it.
        return userId == null ? null : mUsers.get(userId);
    }

    public void setUserCache(User user) {
        // LruCache rejects a null key or value, so the user and its id must be set.
        mUsers.put(user.mUserId, user);
    }
}
