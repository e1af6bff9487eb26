package com.selnotro.atwork.manager;

import android.content.Context;

import com.foreverht.cache.UserCache;
import com.foreverht.db.service.repository.UserDbManager;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * The users this device knows, kept in the database, and the login user's profile on the server.
 */
public class UserManager2 {

    private static final UserManager2 INSTANCE = new UserManager2();

    public static UserManager2 getInstance() {
        return INSTANCE;
    }

    /** The stored user with this username, or null. */
    public User getUserByUsername(String username) {
        return username == null ? null : UserDbManager.getInstance().queryByUsername(username);
    }

    /** The stored user with this id, or null. */
    public User getUserById(String userId) {
        return userId == null ? null : UserDbManager.getInstance().queryById(userId);
    }

    /** The user as this device knows it (stored, else met in a chat), or null; blocks on the database. */
    public User queryUserSync(Context context, String userId, String domainId) {
        User user = getUserById(userId);
        return user != null ? user : UserCache.getInstance().getUser(userId);
    }

    public void saveUser(User user) {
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
