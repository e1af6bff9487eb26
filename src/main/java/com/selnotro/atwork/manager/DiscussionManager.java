package com.selnotro.atwork.manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.foreverht.cache.DiscussionCache;
import com.selnotro.atwork.api.sdk.discussion.DiscussionNetService;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

/**
 * The login user's discussions: fetched from the server and kept in DiscussionCache.
 */
public class DiscussionManager {

    /**
     * One instance for the whole app.
     */
    private static final DiscussionManager INSTANCE = new DiscussionManager();

    public static DiscussionManager getInstance() {
        return INSTANCE;
    }

    /** Fetches the discussion from the server and caches it; the callback runs on the main thread. */
    public void fetchDiscussion(Context context, String discussionId, DiscussionNetService.DiscussionCallback callback) {
        DiscussionNetService.getInstance().queryDiscussion(context, discussionId, new DiscussionNetService.DiscussionCallback() {
            @Override
            public void onSuccess(@NonNull Discussion discussion) {
                // Cached before the callback runs, so the callback can read the discussion from
                // DiscussionCache.
                DiscussionCache.getInstance().setDiscussionCache(discussion);
                callback.onSuccess(discussion);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // A failure leaves the cache as it was, so an earlier copy stays.
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }
}
