package com.selnotro.atwork.modules.vpn.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.config.AppConfigManager;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.storage.CredentialManager;

import java.util.List;

/**
 * The login user's VPNs: the list from the organisation's settings, the one the user selected
 * (kept per user in SharedPreferences), and connecting that one with the user's account for it.
 */
public class VpnManager {

    private static final String SP_NAME = "vpn";
    /**
     * The login user id is appended to this key, so each user on the device keeps a selection of
     * their own.
     */
    private static final String KEY_SELECTED_VPN_ID = "selected_vpn_id_";

    public static List<VpnSettings> getVpnSettingsList() {
        return AppConfigManager.getInstance().getVpnSettings(loginUserId());
    }

    /** The id of the selected VPN, or null if the user selected none. */
    public static String getSelectedVpnId() {
        // Read under the login user's key. appContext must be set before this is called.
        return prefs().getString(KEY_SELECTED_VPN_ID + loginUserId(), null);
    }

    public static void setSelectedVpnId(String vpnId) {
        // Passing null clears the selection: SharedPreferences removes a key that is put with a
        // null string.
        prefs().edit().putString(KEY_SELECTED_VPN_ID + loginUserId(), vpnId).apply();
    }

    /** The selected VPN, or null if none is selected or the organisation no longer lists it. */
    public static VpnSettings getSelectedVpnSettings() {
        String selectedId = getSelectedVpnId();
        // An id the organisation no longer lists matches nothing here, so the method returns null.
        for (VpnSettings setting : getVpnSettingsList()) {
            if (setting.matchesId(selectedId)) {
                return setting;
            }
        }
        return null;
    }

    /**
     * Connects the selected VPN with the user's account for it (none if not saved yet), or
     * disconnects when no VPN is selected.
     */
    public static void refreshVpn(Context context) {
        VpnSettings selected = getSelectedVpnSettings();
        if (selected == null) {
            // With nothing selected, any connection is dropped, so a VPN that was deselected or
            // removed does not stay connected.
            VpnTunnel.getInstance().disconnect();
            return;
        }
        CredentialManager.Credential credential = CredentialManager.getInstance()
                .getCredential(context, AtworkApplication.getLoginUserId(context), selected.mId);
        VpnTunnel.getInstance().connect(selected, credential);
    }

    private static String loginUserId() {
        // Relies on AtworkApplication.appContext being set before any of these calls.
        return AtworkApplication.getLoginUserId(AtworkApplication.appContext);
    }

    private static SharedPreferences prefs() {
        return AtworkApplication.appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
