package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;

import com.selnotro.atwork.db.repository.OrganizationRepository;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.List;

/**
 * The login user's preferences on this device: agreement flags, text size level, message
 * notification switches, the gesture code lock and the last wallet info the server sent.
 */
public class HeadsetUtils {

    /**
     * The keys here are not split by user, so every account that logs in on this device shares
     * these values.
     */
    private static final String SP_NAME = "user_setting";
    private static final String KEY_NEED_SIGN_AGREEMENT = "need_sign_agreement";
    private static final String KEY_AGREEMENT_SIGNED = "agreement_signed";
    private static final String KEY_TEXT_SIZE_LEVEL = "text_size_level";
    private static final String KEY_NOTICE_ENABLED = "notice_enabled";
    private static final String KEY_VOICE_ENABLED = "voice_enabled";
    private static final String KEY_SHAKE_ENABLED = "shake_enabled";
    private static final String KEY_GESTURE_CODE = "gesture_code";
    private static final String KEY_GESTURE_CODE_STATUS = "gesture_code_status";
    private static final String KEY_CODE_LOCK_ENABLED = "code_lock_enabled";
    private static final String KEY_WALLET_INFO = "wallet_info";
    private static final String KEY_HOOKING_URL = "hooking_url";

    /** The standard text size among the levels 0 to 5. */
    public static final int DEFAULT_TEXT_SIZE_LEVEL = 1;

    private static final HeadsetUtils INSTANCE = new HeadsetUtils();

    public static HeadsetUtils getInstance() {
        return INSTANCE;
    }

    public boolean isNeedSignAgreement(Context context) {
        // False until something asks for the agreement to be signed.
        return prefs(context).getBoolean(KEY_NEED_SIGN_AGREEMENT, false);
    }

    public void setNeedSignAgreement(Context context, boolean need) {
        prefs(context).edit().putBoolean(KEY_NEED_SIGN_AGREEMENT, need).apply();
    }

    public void setAgreementSigned(Context context, boolean signed) {
        prefs(context).edit().putBoolean(KEY_AGREEMENT_SIGNED, signed).apply();
    }

    /** The web address that the floating button (WebUrlFloatService) opens; none until one is kept. */
    public String getHookingUrl(Context context) {
        return prefs(context).getString(KEY_HOOKING_URL, null);
    }

    public int getTextSizeLevel(Context context) {
        // Level 1 until the user picks another.
        return prefs(context).getInt(KEY_TEXT_SIZE_LEVEL, DEFAULT_TEXT_SIZE_LEVEL);
    }

    public void setTextSizeLevel(Context context, int level) {
        // Stored as given; nothing here holds the level to 0..5.
        prefs(context).edit().putInt(KEY_TEXT_SIZE_LEVEL, level).apply();
    }

    public boolean isNoticeEnabled(Context context) {
        // Notices, voice and shake all default to on until the user turns them off.
        return prefs(context).getBoolean(KEY_NOTICE_ENABLED, true);
    }

    public void setNoticeEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_NOTICE_ENABLED, enabled).apply();
    }

    public boolean isVoiceEnabled(Context context) {
        return prefs(context).getBoolean(KEY_VOICE_ENABLED, true);
    }

    public void setVoiceEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_VOICE_ENABLED, enabled).apply();
    }

    public boolean isShakeEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SHAKE_ENABLED, true);
    }

    public void setShakeEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_SHAKE_ENABLED, enabled).apply();
    }

    /** The unlock pattern: the numbers 1 to 9 of its dots in drawing order, or null if none is set. */
    public String getGestureCode(Context context) {
        return prefs(context).getString(KEY_GESTURE_CODE, null);
    }

    public void setGestureCode(Context context, String gestureCode) {
        // Null removes the code, so getGestureCode returns null again.
        prefs(context).edit().putString(KEY_GESTURE_CODE, gestureCode).apply();
    }

    /** What is asked of the user about the gesture code; -1 when nothing is pending. */
    public void setGestureCodeStatus(Context context, int status) {
        prefs(context).edit().putInt(KEY_GESTURE_CODE_STATUS, status).apply();
    }

    /** Whether the app asks for the gesture code to unlock. */
    public boolean isCodeLockEnabled(Context context) {
        // Off until the lock is turned on.
        return prefs(context).getBoolean(KEY_CODE_LOCK_ENABLED, false);
    }

    public void setCodeLockEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_CODE_LOCK_ENABLED, enabled).apply();
    }

    /** The wallet info last received from the server, or null. */
    public WalletInfo getWalletInfo(Context context) {
        String json = prefs(context).getString(KEY_WALLET_INFO, null);
        // Null when nothing is stored.
        return json == null ? null : new Gson().fromJson(json, WalletInfo.class);
    }

    public void setWalletInfo(Context context, WalletInfo walletInfo) {
        // Null removes the stored info, so getWalletInfo returns null.
        prefs(context).edit().putString(KEY_WALLET_INFO, walletInfo == null ? null : new Gson().toJson(walletInfo)).apply();
    }

    /** Whether a wired headset is plugged in, so sound plays to it and not to the earpiece. */
    @SuppressWarnings("deprecation")
    public boolean isHeadsetOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // getSystemService may return null, and then this answers false.
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** The organisation the user works in on this device: the chosen one, else the first stored one. */
    public String getCurrentOrgCode(Context context) {
        // Nothing in this class writes this key; without it the repository is asked again on every
        // call.
        String orgCode = prefs(context).getString("current_org_code", null);
        if (orgCode == null) {
            List<Organization> organizations = OrganizationRepository.getInstance().getLoginOrganizations(context);
            // The fallback is not saved. It is null when the user has no stored organisations.
            orgCode = organizations.isEmpty() ? null : organizations.get(0).mOrgCode;
        }
        return orgCode;
    }
}
