package com.selnotro.atwork.modules.vpn.manager;

import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.storage.CredentialManager;

/**
 * The device's VPN tunnel (the OpenVPN and Sangfor clients). No tunnel can be opened on this
 * machine: this is a plain stand-in that only records which VPN, with which account, would be
 * connected now.
 */
public class VpnTunnel {

    /**
     * One tunnel per process.
     */
    private static final VpnTunnel INSTANCE = new VpnTunnel();

    private VpnSettings mConnectedVpn;

    private CredentialManager.Credential mCredential;

    public static VpnTunnel getInstance() {
        return INSTANCE;
    }

    /**
     * Both fields are set under one lock, so no single getter call sees half a change.
     */
    public synchronized void connect(VpnSettings vpnSettings, CredentialManager.Credential credential) {
        mConnectedVpn = vpnSettings;
        mCredential = credential;
    }

    public synchronized void disconnect() {
        // The account is cleared along with the VPN, so no account outlives its connection.
        mConnectedVpn = null;
        mCredential = null;
    }

    /** The VPN that would be connected, or null. */
    public synchronized VpnSettings getConnectedVpn() {
        return mConnectedVpn;
    }

    /** The account it would be connected with, or null. */
    public synchronized CredentialManager.Credential getCredential() {
        return mCredential;
    }
}
