package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * The account on this device: the remembered username, and the token and user of the current
 * login.
 */
public class AccountManager {

    /**
     * A separate file from "account_settings" and "user_setting"; clearLogin only touches keys
     * here.
     */
    private static final String SP_NAME = "account";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_LOGIN_USERNAME = "login_username";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_LOGIN_USER_ID = "login_user_id";
    private static final String KEY_LOGIN_DOMAIN_ID = "login_domain_id";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LOGIN_NAME = "login_name";
    private static final String KEY_LOGIN_AVATAR = "login_avatar";

    /**
     * One instance per process, and it holds only the two code lock fields. Everything else is
     * read from the file each time.
     */
    private static final AccountManager INSTANCE = new AccountManager();

    /** Set once a gesture code lock was turned on in this run of the app. */
    public boolean mIsInitOpenCodeLock = false;

    /** When the code lock last let the user in (ms), or -1 to ask for the code at the next check. */
    public long mLastCodeLockTime = -1;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** The remembered user's username, as the server names it. */
    public String getUsername(Context context) {
        return prefs(context).getString(KEY_USERNAME, null);
    }

    /** The name the remembered user logs in with. */
    public String getLoginUsername(Context context) {
        return prefs(context).getString(KEY_LOGIN_USERNAME, null);
    }

    public String getAccessToken(Context context) {
        return prefs(context).getString(KEY_ACCESS_TOKEN, null);
    }

    public String getLoginUserId(Context context) {
        return prefs(context).getString(KEY_LOGIN_USER_ID, null);
    }

    public String getLoginDomainId(Context context) {
        return prefs(context).getString(KEY_LOGIN_DOMAIN_ID, null);
    }

    /** The login user as kept on this device (id, domain, username, name, avatar), or null. */
    public String getLoginUserName(Context context) {
        User user = getLoginUser(context);
        // Null when no user id is stored.
        return user == null ? null : user.getShowName();
    }

    public String getLoginUserAvatar(Context context) {
        User user = getLoginUser(context);
        return user == null ? null : user.mAvatar;
    }

    /**
     * Builds a new User on each call; changing it saves nothing.
     */
    public User getLoginUser(Context context) {
        SharedPreferences prefs = prefs(context);
        String userId = prefs.getString(KEY_LOGIN_USER_ID, null);
        // The stored user id is what marks a login user. Once clearLogin removes it, this returns
        // null even though the usernames remain.
        if (userId == null) {
            return null;
        }
        User user = new User();
        user.mUserId = userId;
        user.mDomainId = prefs.getString(KEY_LOGIN_DOMAIN_ID, null);
        user.mUsername = prefs.getString(KEY_USERNAME, null);
        user.mName = prefs.getString(KEY_LOGIN_NAME, null);
        user.mAvatar = prefs.getString(KEY_LOGIN_AVATAR, null);
        return user;
    }

    public boolean isLoggedIn(Context context) {
        // Only the token counts. After saveAccessToken(null) or clearLogin this is false.
        return getAccessToken(context) != null;
    }

    public void saveLogin(Context context, String loginUsername, String username, String userId, String domainId, String accessToken) {
        // A null argument removes its key. Name and avatar are left as they were until
        // updateLoginUser sets them.
        prefs(context).edit()
                .putString(KEY_LOGIN_USERNAME, loginUsername)
                .putString(KEY_USERNAME, username)
                .putString(KEY_LOGIN_USER_ID, userId)
                .putString(KEY_LOGIN_DOMAIN_ID, domainId)
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .apply();
    }

    /**
     * Updates what is kept of the login user from a newer profile: its id, domain, usernames,
     * name and avatar. A null value keeps what is stored.
     */
    public void updateLoginUser(Context context, String userId, String domainId, String loginUsername,
                                String username, String name, String avatar) {
        SharedPreferences prefs = prefs(context);
        // A null argument rewrites the stored value instead of passing null through.
        // putString(null) would remove the key.
        prefs.edit()
                .putString(KEY_LOGIN_USER_ID, userId == null ? prefs.getString(KEY_LOGIN_USER_ID, null) : userId)
                .putString(KEY_LOGIN_DOMAIN_ID, domainId == null ? prefs.getString(KEY_LOGIN_DOMAIN_ID, null) : domainId)
                .putString(KEY_LOGIN_USERNAME, loginUsername == null ? prefs.getString(KEY_LOGIN_USERNAME, null) : loginUsername)
                .putString(KEY_USERNAME, username == null ? prefs.getString(KEY_USERNAME, null) : username)
                .putString(KEY_LOGIN_NAME, name == null ? prefs.getString(KEY_LOGIN_NAME, null) : name)
                .putString(KEY_LOGIN_AVATAR, avatar == null ? prefs.getString(KEY_LOGIN_AVATAR, null) : avatar)
                .apply();
    }

    /** Replaces the token of the current login, as after a password change. */
    public void saveAccessToken(Context context, String accessToken) {
        // A null token removes the key, which makes isLoggedIn false.
        prefs(context).edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    /** Remembers the password, where AppConfig.rememberPassword asks for it. */
    public void savePassword(Context context, String password) {
        // Null removes any remembered password.
        prefs(context).edit().putString(KEY_PASSWORD, password).apply();
    }

    /** Forgets the login but keeps the remembered username. */
    public void clearLogin(Context context) {
        // The usernames and any saved password are not removed here.
        prefs(context).edit()
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_LOGIN_USER_ID)
                .remove(KEY_LOGIN_DOMAIN_ID)
                .remove(KEY_LOGIN_NAME)
                .remove(KEY_LOGIN_AVATAR)
                .apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
