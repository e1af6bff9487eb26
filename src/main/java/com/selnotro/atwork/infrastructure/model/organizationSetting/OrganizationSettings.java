package com.selnotro.atwork.infrastructure.model.organizationSetting;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The settings that the login user's organisation hands to its members: the VPNs they may use.
 */
public class OrganizationSettings {

    @SerializedName("vpn_settings")
    public List<VpnSettings> mVpnSettings;
}
