package com.foreverht.cache;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages kept in memory by delivery id, for the screens that show them.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    private final Map<String, ChatMessage> mMessages = new HashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** The cached copy of the message, or null. */
    public synchronized ChatMessage getCachedMessage(ChatMessage message) {
        return mMessages.get(message.deliveryId);
    }
}
