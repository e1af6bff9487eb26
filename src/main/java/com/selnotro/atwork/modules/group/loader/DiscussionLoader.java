/*
 * Loads every stored discussion from DiscussionRepository on a background thread through the
 * support AsyncTaskLoader.
 */
package com.selnotro.atwork.modules.group.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.foreverht.db.service.repository.DiscussionRepository;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import java.util.List;

public class DiscussionLoader extends AsyncTaskLoader<List<Discussion>> {

    public DiscussionLoader(Context context) {
        super(context);
    }

    /**
     * Runs the repository query synchronously on the calling thread; loadInBackground is what
     * moves it onto the loader's worker thread.
     */
    public List<Discussion> queryDiscussions() {
        return DiscussionRepository.getInstance().queryAllDiscussions();
    }

    @Override
    public List<Discussion> loadInBackground() {
        return queryDiscussions();
    }
}
