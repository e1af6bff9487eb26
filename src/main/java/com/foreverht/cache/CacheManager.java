package com.foreverht.cache;

import com.selnotro.atwork.infrastructure.model.Watermark;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Messages kept in memory by delivery id, for the screens that show them.
 * <p>
 * Keeps, in memory, the sources whose files are shown under a watermark.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    /**
     * Keyed by delivery id only, so any message object with the same delivery id finds the kept
     * copy.
     */
    private final Map<String, ChatMessage> mMessages = new HashMap<>();
    private final Set<Watermark> mWatermarks = new HashSet<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** The cached copy of the message, or null. */
    public synchronized ChatMessage getCachedMessage(ChatMessage message) {
        return mMessages.get(message.deliveryId);
    }

    public synchronized boolean hasWatermark(Watermark watermark) {
        // Matched by Watermark's equals and hashCode, not by identity.
        return mWatermarks.contains(watermark);
    }
}
