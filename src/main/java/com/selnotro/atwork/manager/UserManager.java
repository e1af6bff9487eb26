package com.selnotro.atwork.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.cache.UserCache;
import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.callback.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The users' online state as last reported to this device, and other users' profiles as lists
 * show them: fetched from the server into UserCache.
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

    /** The cached profile of the user, or null. */
    public User getCachedInfo(String userId) {
        return UserCache.getInstance().getUser(userId);
    }

    /**
     * Fetches the profiles (and avatars) of the users that are not cached yet; the callback gets
     * the ids asked for, on the main thread.
     */
    public void loadAvatars(Context context, List<String> userIds, ResultCallback<List<String>> callback) {
        List<String> missing = new ArrayList<>();
        for (String userId : userIds) {
            if (getCachedInfo(userId) == null) {
                missing.add(userId);
            }
        }
        if (missing.isEmpty()) {
            callback.onResult(userIds);
            return;
        }
        queryUsers(context, missing, users -> callback.onResult(userIds));
    }

    /** Fetches the users' profiles into the cache; the callback gets them (none on failure). */
    public void queryUsers(Context context, List<String> userIds, ResultCallback<List<User>> callback) {
        new AsyncTask<Void, Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... voids) {
                List<User> users = userIds.isEmpty() ? new ArrayList<>() : UserApi.getInstance().queryUsersSync(context, userIds);
                return users == null ? new ArrayList<>() : users;
            }

            @Override
            protected void onPostExecute(List<User> users) {
                for (User user : users) {
                    UserCache.getInstance().setUserCache(user);
                    setOnline(user.mUserId, user.isOnline());
                }
                callback.onResult(users);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }
}
