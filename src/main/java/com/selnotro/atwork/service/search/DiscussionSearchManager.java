package com.selnotro.atwork.service.search;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionNetService;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the login user's discussions by name.
 */
public class DiscussionSearchManager {

    /** Gets the search's id and the discussions found, on the main thread. */
    public interface SearchListener {
        void onResult(String searchId, List<Discussion> discussions);
    }

    private static final DiscussionSearchManager INSTANCE = new DiscussionSearchManager();

    public static DiscussionSearchManager getInstance() {
        return INSTANCE;
    }

    /** The discussions whose name contains the keyword (any case); none when they could not be loaded. */
    public void search(String searchId, String keyword, SearchListener listener) {
        // Lowercasing in Locale.ROOT keeps matching the same whatever the device's language. A
        // null keyword throws here, before any request is made.
        String key = keyword.toLowerCase(Locale.ROOT);
        DiscussionNetService.getInstance().queryDiscussions(AtworkApplication.appContext, new ApiCallback<List<Discussion>>() {
            @Override
            public void onSuccess(List<Discussion> discussions) {
                List<Discussion> found = new ArrayList<>();
                for (Discussion discussion : discussions) {
                    // Discussions with no title are skipped. An empty keyword matches every titled
                    // discussion.
                    if (discussion.getTitle() != null && discussion.getTitle().toLowerCase(Locale.ROOT).contains(key)) {
                        found.add(discussion);
                    }
                }
                // searchId comes back unchanged, so the caller can tell which search answered.
                listener.onResult(searchId, found);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failed load answers with an empty list, the same as a search that found
                // nothing.
                listener.onResult(searchId, new ArrayList<>());
            }
        });
    }
}
