package com.selnotro.atwork.infrastructure.model.organizationSetting;

/**
 * The kinds of VPN an organisation can set up; VpnSettings.mType holds one of these names.
 */
public enum VpnType {

    OPENVPN,

    SANGFOR
}
