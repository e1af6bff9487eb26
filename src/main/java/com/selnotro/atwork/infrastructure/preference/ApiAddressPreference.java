/*
 * Saves the API address and domain id in private shared preferences named "api_address", and load
 * copies them into AppConfig's static fields. The setters only write preferences, so AppConfig
 * changes only when load runs again.
 */
package com.selnotro.atwork.infrastructure.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnotro.atwork.infrastructure.config.AppConfig;

/**
 * Keeps the API address and domain id that the API setting screen saves, and puts them back
 * into AppConfig when the app starts.
 */
public class ApiAddressPreference {

    private static final String SP_NAME = "api_address";
    private static final String KEY_API_URL = "api_url";
    private static final String KEY_DOMAIN_ID = "domain_id";

    private static final ApiAddressPreference INSTANCE = new ApiAddressPreference();

    public static ApiAddressPreference getInstance() {
        return INSTANCE;
    }

    public void load(Context context) {
        SharedPreferences sp = prefs(context);
        // A key that was never saved keeps AppConfig's current value, so calling load before any
        // save leaves AppConfig as it was.
        AppConfig.apiUrl = sp.getString(KEY_API_URL, AppConfig.apiUrl);
        AppConfig.domainId = sp.getString(KEY_DOMAIN_ID, AppConfig.domainId);
    }

    public void setApiUrl(Context context, String apiUrl) {
        // apply writes in the background and returns at once, and AppConfig.apiUrl is not changed
        // here.
        prefs(context).edit().putString(KEY_API_URL, apiUrl).apply();
    }

    public void setDomainId(Context context, String domainId) {
        prefs(context).edit().putString(KEY_DOMAIN_ID, domainId).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
