package com.foreverht.cache;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The replies of each bing known in this run of the app (loaded, or sent by the login user), by
 * bing id.
 */
public class BingReplyCache {

    /**
     * The one instance for the whole process. Replies live only in memory and are gone when the
     * process ends.
     */
    private static final BingReplyCache INSTANCE = new BingReplyCache();

    private final Map<String, List<ChatMessage>> mReplies = new HashMap<>();

    public static BingReplyCache getInstance() {
        return INSTANCE;
    }

    public synchronized List<ChatMessage> getReplies(String bingId) {
        // Hands out a copy, so callers can't change the kept list. An unknown bing gives an empty
        // list.
        return new ArrayList<>(mReplies.getOrDefault(bingId, new ArrayList<>()));
    }

    /** Takes the replies that were taken back off the bing. */
    public synchronized void removeReplies(String bingId, List<String> replyIds) {
        // An unknown bing removes nothing and adds no entry for it.
        mReplies.getOrDefault(bingId, new ArrayList<>()).removeIf(reply -> replyIds.contains(reply.deliveryId));
    }

    /** Keeps the reply, or the newer state of a reply already kept. */
    public synchronized void addReply(String bingId, ChatMessage reply) {
        List<ChatMessage> replies = mReplies.computeIfAbsent(bingId, id -> new ArrayList<>());
        // Removing first moves a reply that is equal under ChatMessage's equals to the end. The
        // list stays in the order replies were last added.
        replies.remove(reply);
        replies.add(reply);
    }
}
