package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login user's preferences on this device (agreement flags for now).
 */
public class HeadsetUtils {

    private static final String SP_NAME = "user_setting";
    private static final String KEY_NEED_SIGN_AGREEMENT = "need_sign_agreement";
    private static final String KEY_AGREEMENT_SIGNED = "agreement_signed";

    private static final HeadsetUtils INSTANCE = new HeadsetUtils();

    public static HeadsetUtils getInstance() {
        return INSTANCE;
    }

    public boolean isNeedSignAgreement(Context context) {
        return prefs(context).getBoolean(KEY_NEED_SIGN_AGREEMENT, false);
    }

    public void setNeedSignAgreement(Context context, boolean need) {
        prefs(context).edit().putBoolean(KEY_NEED_SIGN_AGREEMENT, need).apply();
    }

    public void setAgreementSigned(Context context, boolean signed) {
        prefs(context).edit().putBoolean(KEY_AGREEMENT_SIGNED, signed).apply();
    }

    public void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
