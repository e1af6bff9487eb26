package com.foreverht.cache;

import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

/**
 * The discussions fetched in this run of the app, by id.
 */
public class DiscussionCache {

    private static final DiscussionCache INSTANCE = new DiscussionCache();

    /**
     * Holds at most 200 discussions. Past that, the least recently used one is dropped.
     */
    private final LruCache<String, Discussion> mDiscussions = new LruCache<>(200);

    public static DiscussionCache getInstance() {
        return INSTANCE;
    }

    /** The cached discussion, or null. */
    public Discussion getDiscussion(String discussionId) {
        // LruCache rejects a null key, so a null id answers null without asking it.
        return discussionId == null ? null : mDiscussions.get(discussionId);
    }

    public void setDiscussionCache(Discussion discussion) {
        // LruCache rejects a null key or value, so the discussion and its id must be set.
        mDiscussions.put(discussion.discussionId, discussion);
    }
}
