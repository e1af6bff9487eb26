package com.selnotro.atwork.manager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The users' online state as last reported to this device.
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private final Set<String> mOnlineUserIds = Collections.synchronizedSet(new HashSet<>());

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public boolean isOnline(String userId) {
        return mOnlineUserIds.contains(userId);
    }

    public void setOnline(String userId, boolean online) {
        if (online) {
            mOnlineUserIds.add(userId);
        } else {
            mOnlineUserIds.remove(userId);
        }
    }
}
