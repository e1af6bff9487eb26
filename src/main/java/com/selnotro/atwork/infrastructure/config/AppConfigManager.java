package com.selnotro.atwork.infrastructure.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.organizationSetting.OrganizationSettingsApi;
import com.selnotro.atwork.infrastructure.model.organizationSetting.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation's settings for each user who logged in on this device, as the server last
 * sent them. Kept in SharedPreferences, so they hold while the server can't be reached.
 */
public class AppConfigManager {

    /**
     * One preferences file, with each user's settings stored under their user id as one JSON
     * string.
     */
    private static final String SP_NAME = "organization_settings";

    private static final Gson GSON = new Gson();

    private static final AppConfigManager INSTANCE = new AppConfigManager();

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the login user's organisation settings and keeps them; onSynced runs on the main
     * thread once they are stored. A failed request keeps the settings from before.
     */
    public void syncOrganizationSettings(Context context, Runnable onSynced) {
        AccountManager accountManager = AccountManager.getInstance();
        String userId = accountManager.getLoginUserId(context);
        String accessToken = accountManager.getAccessToken(context);
        // Without a login user or token nothing is fetched, and onSynced never runs.
        if (userId == null || accessToken == null) {
            return;
        }
        OrganizationSettingsApi.getInstance().querySettings(context, accessToken, new ApiCallback<OrganizationSettings>() {
            @Override
            public void onSuccess(OrganizationSettings result) {
                // Stored under the id read before the request, so the result lands with the user
                // who asked even if the login changed meanwhile. apply writes to disk later, but
                // readers see the new value at once.
                prefs().edit().putString(userId, GSON.toJson(result)).apply();
                onSynced.run();
            }

            // An error leaves the stored JSON untouched, so the previous settings stay in use and
            // onSynced is not called.
            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    /** The VPNs the user's organisation lists; empty if none or not fetched yet. */
    public List<VpnSettings> getVpnSettings(String userId) {
        String json = userId == null ? null : prefs().getString(userId, null);
        // Parsed afresh on every call, so changes to the returned list are not stored.
        OrganizationSettings settings = json == null ? null : GSON.fromJson(json, OrganizationSettings.class);
        return settings == null || settings.mVpnSettings == null ? new ArrayList<>() : settings.mVpnSettings;
    }

    /** VPN is on for the user when the organisation lists at least one VPN. */
    public boolean isVpnEnabled(String userId) {
        return !getVpnSettings(userId).isEmpty();
    }

    /** The login user's organisation settings; empty ones when not fetched yet. */
    public OrganizationSettings getOrganizationSettings() {
        // Reads the login user on each call, so a change of account changes the answers at once.
        String userId = AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext);
        String json = userId == null ? null : prefs().getString(userId, null);
        OrganizationSettings settings = json == null ? null : GSON.fromJson(json, OrganizationSettings.class);
        return settings == null ? new OrganizationSettings() : settings;
    }

    /** Whether the contacts tab lists the organisation. */
    public boolean isOrgVisible(String orgCode) {
        List<String> hidden = getOrganizationSettings().mHiddenOrgCodes;
        // With no list from the server, every organisation is shown.
        return hidden == null || !hidden.contains(orgCode);
    }

    /** Whether the organisation limits syncing its people to the phone to its senior employees. */
    public boolean isOrgConfigured(Context context, String orgCode) {
        List<String> limited = getOrganizationSettings().mSyncLimitedOrgCodes;
        // With no list, no organisation is limited; isSeniorLimitEnabled below works the same way.
        return limited != null && limited.contains(orgCode);
    }

    /** Whether the organisation shields its senior employees (no cards sent to them). */
    public boolean isSeniorLimitEnabled(Context context, String orgCode) {
        List<String> limited = getOrganizationSettings().mSeniorLimitOrgCodes;
        return limited != null && limited.contains(orgCode);
    }

    /** What the user is told when the organisation doesn't let them talk to an employee. */
    public String getChatDeniedTip(Context context, String orgCode) {
        return context.getString(R.string.chat_denied_by_org);
    }

    /** "none" unless the organisation's pages carry a watermark. */
    public String getWatermarkMode(String orgCode) {
        String mode = getOrganizationSettings().mWatermarkMode;
        return mode == null ? "none" : mode;
    }

    private SharedPreferences prefs() {
        return AtworkApplication.appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
