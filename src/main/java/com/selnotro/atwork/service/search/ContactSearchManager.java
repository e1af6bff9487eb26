package com.selnotro.atwork.service.search;

import android.os.AsyncTask;

import com.foreverht.db.service.repository.UserDbManager;
import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the users kept on this device (contacts, users seen) by name or username.
 */
public class ContactSearchManager {

    /** Gets the search's id and the users found, on the main thread. */
    public interface SearchListener {
        void onResult(String searchId, List<User> users);
    }

    /** Users answered per page. */
    private static final int PAGE_SIZE = 50;

    private static final ContactSearchManager INSTANCE = new ContactSearchManager();

    public static ContactSearchManager getInstance() {
        return INSTANCE;
    }

    /** The page (from 1) of users whose name or username contains the keyword. */
    public void search(String searchId, String keyword, int page, SearchListener listener) {
        // Runs on the shared pool rather than AsyncTask's default serial executor, so a search
        // does not wait behind other tasks.
        new AsyncTask<Void, Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... voids) {
                List<User> found = new ArrayList<>();
                // Every stored user is read and filtered in memory on each call; the match is
                // case-sensitive.
                for (User user : UserDbManager.getInstance().queryAllUsers()) {
                    if (contains(user.mName, keyword) || contains(user.mUsername, keyword)) {
                        found.add(user);
                    }
                }
                // Pages count from 1. With 120 users found: page 3 gives indexes 100 to 119 (20
                // users), and page 4 starts at 120 and comes back empty.
                int from = Math.min((page - 1) * PAGE_SIZE, found.size());
                return new ArrayList<>(found.subList(from, Math.min(from + PAGE_SIZE, found.size())));
            }

            @Override
            protected void onPostExecute(List<User> users) {
                // onPostExecute runs on the main thread.
                listener.onResult(searchId, users);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    private static boolean contains(String text, String keyword) {
        // A null name or username never matches. An empty keyword matches every non-null text, and
        // a null keyword throws.
        return text != null && text.contains(keyword);
    }
}
