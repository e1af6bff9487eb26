package com.selnotro.atwork.infrastructure.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.domain.EnableStatus;
import com.selnotro.atwork.infrastructure.model.domain.PasswordStrength;
import com.selnotro.atwork.infrastructure.model.domain.ProfileFieldConfig;
import com.selnotro.atwork.infrastructure.model.domain.UserSchemaSettingItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The login user's account settings that the server sends with the login answer: the password
 * rules and strength, whether a forced password change may be skipped, whether one is due, and
 * whether setting a gesture code at login may be skipped, and the profile fields of the my account
 * screen, and whether the wallet is enabled with the name of its coin in each language.
 * Kept in SharedPreferences.
 */
public class AccountSettings {

    /**
     * Every getter reads this file on each call, so nothing is cached in this class and a saved
     * value shows up at the next read.
     */
    private static final String SP_NAME = "account_settings";
    private static final String KEY_PASSWORD_RULES = "password_rules";
    private static final String KEY_PASSWORD_STRENGTH = "password_strength";
    private static final String KEY_PWD_SKIP_STATUS = "pwd_skip_status";
    private static final String KEY_NEED_CHANGE_PASSWORD = "need_change_password";
    private static final String KEY_GESTURE_CODE_SKIP_STATUS = "gesture_code_skip_status";
    private static final String KEY_USER_SCHEMA_SETTINGS = "user_schema_settings";
    private static final String KEY_ONLINE_STATUS_ENABLED = "online_status_enabled";
    private static final String KEY_WALLET_ENABLED = "wallet_enabled";
    private static final String KEY_COIN_NAME_ZH_CN = "coin_name_zh_cn";
    private static final String KEY_COIN_NAME_ZH_TW = "coin_name_zh_tw";
    private static final String KEY_COIN_NAME_EN = "coin_name_en";
    private static final String KEY_EMAIL_ENABLED = "email_enabled";

    /** Until the server sends rules any password passes here, and the server checks its own. */
    private static final String[] DEFAULT_PASSWORD_RULES = {".+"};

    /**
     * One Gson instance serves every call; Gson can be shared between threads.
     */
    private static final Gson GSON = new Gson();

    private static final AccountSettings INSTANCE = new AccountSettings();

    public static AccountSettings getInstance() {
        return INSTANCE;
    }

    /** Whether the domain shows its users' online state; off until the server turns it on. */
    /** "show" when the account's settings put a watermark over its chats and bings. */
    public String getWatermarkStatus() {
        // Anything other than "show" means no watermark; "hide" is what callers get before the
        // account's settings are stored.
        return prefs().getString("watermark_status", "hide");
    }

    /** Whether files sent in chats expire; off unless the account's settings turned it on. */
    public boolean isExpireEnabled() {
        return prefs().getBoolean("expire_enabled", false);
    }

    /** How long a sent file lasts, in days. */
    public int getExpireDuration() {
        return prefs().getInt("expire_duration", 7);
    }

    /** Whether files may be sent by email; off unless the account's settings turned it on. */
    public boolean isEmailEnabled() {
        return prefs().getBoolean(KEY_EMAIL_ENABLED, false);
    }

    /** Searches also look through the users kept on this device, besides the organisations' employees. */
    public boolean isEmployeeSearchEnabled() {
        return prefs().getBoolean("employee_search_enabled", true);
    }

    /** Avatars drop the grey filter of inactive users when a row is reused. */
    public boolean shouldClearColorFilter() {
        return prefs().getBoolean("clear_avatar_filter", true);
    }

    /**
     * Whether the domain shows its users' online state; false until a stored value says otherwise.
     */
    public boolean isOnlineStatusEnabled() {
        return prefs().getBoolean(KEY_ONLINE_STATUS_ENABLED, false);
    }

    /** Stores what the login answer says; a value the server left out goes back to its default. */
    public void saveLoginSettings(String[] passwordRules, String passwordStrength, String pwdSkipStatus, boolean needChangePassword) {
        // Every value goes into one commit, so a reader never sees the new rules with the old
        // strength. apply() writes to disk later, but reads right after already see the new
        // values. putString with null removes the key, so the getter falls back to its default.
        prefs().edit()
                .putString(KEY_PASSWORD_RULES, passwordRules == null || passwordRules.length == 0 ? null : GSON.toJson(passwordRules))
                .putString(KEY_PASSWORD_STRENGTH, passwordStrength)
                .putString(KEY_PWD_SKIP_STATUS, pwdSkipStatus)
                .putBoolean(KEY_NEED_CHANGE_PASSWORD, needChangePassword)
                .apply();
    }

    /** Stores the domain's profile fields from the login answer; null goes back to the default fields. */
    public void saveUserSchemaSettingItems(List<UserSchemaSettingItem> items) {
        // Passing null removes the key, and the getter then parses ProfileFieldConfig's JSON
        // instead.
        prefs().edit().putString(KEY_USER_SCHEMA_SETTINGS, items == null ? null : GSON.toJson(items)).apply();
    }

    /** The profile fields the my account screen shows, as a new list; the default five until a login sends them. */
    public List<UserSchemaSettingItem> getUserSchemaSettingItems() {
        String json = prefs().getString(KEY_USER_SCHEMA_SETTINGS, null);
        // Both sources are JSON arrays of items; the stored one is whatever
        // saveUserSchemaSettingItems wrote.
        UserSchemaSettingItem[] items = GSON.fromJson(json == null ? ProfileFieldConfig.getProfileFieldsJson() : json,
                UserSchemaSettingItem[].class);
        // Arrays.asList is fixed-size, so the result is copied into an ArrayList that callers may
        // add to or remove from. That changes nothing stored.
        return new ArrayList<>(Arrays.asList(items));
    }

    /** Regexes that a new password is checked against. */
    public String[] getPasswordRules() {
        String rules = prefs().getString(KEY_PASSWORD_RULES, null);
        // The default is cloned so that a caller who changes the array can't change
        // DEFAULT_PASSWORD_RULES for everyone after.
        return rules == null ? DEFAULT_PASSWORD_RULES.clone() : GSON.fromJson(rules, String[].class);
    }

    public PasswordStrength getPasswordStrength() {
        // When no strength was stored, valueOfStr gets null.
        return PasswordStrength.valueOfStr(prefs().getString(KEY_PASSWORD_STRENGTH, null));
    }

    /** Whether the forced password change after login may be skipped. */
    public EnableStatus getPwdSkipStatus() {
        // When the server sent no status, valueOfStr gets null.
        return EnableStatus.valueOfStr(prefs().getString(KEY_PWD_SKIP_STATUS, null));
    }

    /** Whether setting a gesture code after login may be skipped. */
    public EnableStatus getGestureCodeSkipStatus() {
        // Nothing in this class writes this key, so it holds whatever another writer put there,
        // else null goes to valueOfStr.
        return EnableStatus.valueOfStr(prefs().getString(KEY_GESTURE_CODE_SKIP_STATUS, null));
    }

    /** The server asked for a password change at login and it is not done or skipped yet. */
    public boolean isNeedChangePassword() {
        return prefs().getBoolean(KEY_NEED_CHANGE_PASSWORD, false);
    }

    public void setNeedChangePassword(boolean need) {
        prefs().edit().putBoolean(KEY_NEED_CHANGE_PASSWORD, need).apply();
    }

    /** Stores the wallet settings of the login answer. */
    public void saveWalletSettings(boolean walletEnabled, String coinNameZhCn, String coinNameZhTw, String coinNameEn) {
        // A null coin name removes its key, so that name's getter returns null.
        prefs().edit()
                .putBoolean(KEY_WALLET_ENABLED, walletEnabled)
                .putString(KEY_COIN_NAME_ZH_CN, coinNameZhCn)
                .putString(KEY_COIN_NAME_ZH_TW, coinNameZhTw)
                .putString(KEY_COIN_NAME_EN, coinNameEn)
                .apply();
    }

    public boolean isWalletEnabled() {
        return prefs().getBoolean(KEY_WALLET_ENABLED, false);
    }

    /**
     * Null until a login answer carries a name for this language.
     */
    public String getCoinNameZhCn() {
        return prefs().getString(KEY_COIN_NAME_ZH_CN, null);
    }

    public String getCoinNameZhTw() {
        return prefs().getString(KEY_COIN_NAME_ZH_TW, null);
    }

    public String getCoinNameEn() {
        return prefs().getString(KEY_COIN_NAME_EN, null);
    }

    /** The contacts tab shows the friends entry, and profiles the add and remove friend actions. */
    public boolean isFriendEnabled() {
        return prefs().getBoolean("friend_enabled", true);
    }

    /** The contacts tab shows the entry to the invite-colleagues page. */
    public boolean isInviteEnabled() {
        return prefs().getBoolean("invite_enabled", false);
    }

    /** Profiles offer inviting the user into the login user's organisation. */
    public boolean isOrgInviteEnabled() {
        return prefs().getBoolean("org_invite_enabled", true);
    }

    /** The contacts tab shows the organisations that the user applied to join. */
    public boolean isOrgApplyEnabled() {
        return prefs().getBoolean("org_apply_enabled", false);
    }

    /** The contacts tab shows "my devices" (the file transfer chat with oneself). */
    public boolean isDeviceEnabled() {
        return prefs().getBoolean("device_enabled", false);
    }

    public boolean isGenderShown() {
        return prefs().getBoolean("gender_shown", true);
    }

    /** Members other than the owner may leave an organisation themselves. */
    public boolean isExitAllowed() {
        return prefs().getBoolean("exit_allowed", true);
    }

    /** 1: the organisation tree offers syncing its people to the phone's contacts. */
    public int getContactMode() {
        return prefs().getInt("contact_mode", 1);
    }

    /** 0 or more: profiles offer saving the user to the phone's contacts; below 0: they don't. */
    public int getContactSyncLevel() {
        return prefs().getInt("contact_sync_level", 0);
    }

    /** What the user is told when the organisation doesn't let them start a chat. */
    public String getChatDeniedMessage() {
        // The default string is looked up in the app's current language on every call, even when a
        // message is stored.
        return prefs().getString("chat_denied_message", AtworkApplication.appContext.getString(R.string.chat_denied_default));
    }

    /**
     * Uses the application context, so any thread can call this without a Context. The same
     * SharedPreferences object comes back for this name each time.
     */
    private SharedPreferences prefs() {
        return AtworkApplication.appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
