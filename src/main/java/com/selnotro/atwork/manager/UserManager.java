package com.selnotro.atwork.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.cache.UserCache;
import com.foreverht.threadpool.ExecutorHolder;
import com.foreverht.db.service.repository.UserDbManager;
import com.selnotro.atwork.AtworkApplication;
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
 * <p>
 * The users this device knows, kept in the database, and the login user's profile on the server.
 */
public class UserManager {

    /**
     * One instance for the process, so the online ids are the same set for every caller.
     */
    private static final UserManager INSTANCE = new UserManager();

    /**
     * Wrapped so that it can be read and changed from any thread. An id is online only while it is
     * in the set, so users never reported read as offline.
     */
    private final Set<String> mOnlineUserIds = Collections.synchronizedSet(new HashSet<>());

    /** Told whether the user is a friend of the login user (false when the server can't be asked). */
    public interface FriendCheckListener {
        void onResult(boolean isFriend);
    }

    /** Answer of ending a friendship. */
    public interface DismissFriendCallback {

        void onFail(int errorCode, String errorMsg);

        void onSuccess();
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public boolean isOnline(String userId) {
        return mOnlineUserIds.contains(userId);
    }

    /**
     * Adding an id twice keeps one entry, and removing an absent id does nothing.
     */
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
        // Only ids with no cached profile go to the server. Ids that are already cached are not
        // fetched again.
        List<String> missing = new ArrayList<>();
        for (String userId : userIds) {
            if (getCachedInfo(userId) == null) {
                missing.add(userId);
            }
        }
        // When every id is cached, or the list is empty, the callback runs at once on the calling
        // thread and no task starts.
        if (missing.isEmpty()) {
            callback.onResult(userIds);
            return;
        }
        // The callback gets every id asked for, even when the fetch brought nothing back.
        queryUsers(context, missing, users -> callback.onResult(userIds));
    }

    /** Fetches the users' profiles into the cache; the callback gets them (none on failure). */
    public void queryUsers(Context context, List<String> userIds, ResultCallback<List<User>> callback) {
        new AsyncTask<Void, Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... voids) {
                // An empty list skips the server call. A null answer becomes an empty list, so the
                // loop in onPostExecute can always run.
                List<User> users = userIds.isEmpty() ? new ArrayList<>() : UserApi.getInstance().queryUsersSync(context, userIds);
                return users == null ? new ArrayList<>() : users;
            }

            @Override
            protected void onPostExecute(List<User> users) {
                // The cache and online state are filled on the main thread before the callback, so
                // the callback already sees them.
                for (User user : users) {
                    UserCache.getInstance().setUserCache(user);
                    setOnline(user.mUserId, user.isOnline());
                }
                callback.onResult(users);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /**
     * The user as queryUserSync finds them, else the server's profile, on the main thread;
     * onFailure when nobody has them.
     */
    public void loadUser(Context context, String userId, String domainId, UserApi.UserCallback callback) {
        new AsyncTask<Void, Void, User>() {
            @Override
            protected User doInBackground(Void... voids) {
                // Local first (database, then cache). The server is asked only when neither has
                // the user.
                User user = queryUserSync(context, userId, domainId);
                if (user == null) {
                    List<User> users = UserApi.getInstance().queryUsersSync(context, Collections.singletonList(userId));
                    user = users == null || users.isEmpty() ? null : users.get(0);
                    UserCache.getInstance().setUserCache(user);
                }
                return user;
            }

            @Override
            protected void onPostExecute(User user) {
                if (user == null) {
                    // When nobody has the user, the failure carries -1 and no message.
                    callback.onFailure(-1, null);
                } else {
                    callback.onSuccess(user);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** The user's profile as the server has it now, with whether the user is online. */
    public void queryUserDetail(Context context, String userId, String domainId, UserApi.UserDetailCallback callback) {
        UserApi.getInstance().queryUserDetail(context, userId, callback);
    }

    /** Asks the server whether the user is among the login user's friends. */
    public void checkIsFriend(String userId, FriendCheckListener listener) {
        // The application context, so the background task holds no screen.
        Context context = AtworkApplication.appContext;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                List<User> friends = UserApi.getInstance().queryFriendsSync(context);
                if (friends == null) {
                    // A friends query that fails reads as not a friend.
                    return false;
                }
                for (User friend : friends) {
                    // Matched by id. A null userId never matches.
                    if (friend.mUserId.equals(userId)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isFriend) {
                // Never null, since doInBackground returns only true or false.
                listener.onResult(isFriend);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** Ends the login user's friendship with the user on the server. */
    public void dismissFriend(Context context, String domainId, String userId, DismissFriendCallback callback) {
        // AvatarUploadCallback serves here as a plain success/failure answer.
        UserApi.getInstance().dismissFriend(context, userId, new UserApi.AvatarUploadCallback() {
            @Override
            public void success() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * Adds the user to the login user's favourite contacts on the server, or takes them off, and
     * keeps the change on this device before the callback hears of it.
     */
    public void setFavorite(Context context, User user, boolean favorite, UserApi.AvatarUploadCallback callback) {
        UserApi.getInstance().setFavorite(context, user.mUserId, favorite, new UserApi.AvatarUploadCallback() {
            @Override
            public void success() {
                // The change is kept on this device only when a login user id is known. The
                // callback hears of success either way.
                String ownerId = AtworkApplication.getLoginUserId(context);
                if (ownerId != null) {
                    UserDbManager.getInstance().setContact(ownerId, user, favorite);
                }
                callback.success();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /** The stored user with this username, or null. */
    public User getUserByUsername(String username) {
        // A null username returns null without touching the database.
        return username == null ? null : UserDbManager.getInstance().queryByUsername(username);
    }

    /** The stored user with this id, or null. */
    public User getUserById(String userId) {
        // A null id returns null without touching the database.
        return userId == null ? null : UserDbManager.getInstance().queryById(userId);
    }

    /** The user as this device knows it (stored, else met in a chat), or null; blocks on the database. */
    public User queryUserSync(Context context, String userId, String domainId) {
        // The database wins over the cache when both have the user. This call blocks, so keep it
        // off the main thread.
        User user = getUserById(userId);
        return user != null ? user : UserCache.getInstance().getUser(userId);
    }

    public void saveUser(User user) {
        // Saving a user already stored replaces the stored copy.
        UserDbManager.getInstance().insertOrUpdate(user);
    }

    /** The login user's profile as the server has it now; the callback runs on the main thread. */
    public void fetchLoginUser(Context context, UserApi.UserCallback callback) {
        UserApi.getInstance().fetchLoginUser(context, callback);
    }

    /** Makes the uploaded image with this media id the login user's avatar on the server. */
    public void updateAvatar(Context context, String mediaId, UserApi.AvatarUploadCallback callback) {
        UserApi.getInstance().updateAvatar(context, mediaId, callback);
    }
}
