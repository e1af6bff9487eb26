package com.selnotro.atwork.infrastructure.model.wallet;

import com.google.gson.annotations.SerializedName;

/**
 * The login user's wallet as the server keeps it: the bound mobile, the balances (the coins in
 * cents) and whether the wallet is activated (a mobile bound and a pay password set).
 */
public class WalletInfo {

    @SerializedName("mobile")
    public String mobile;

    /**
     * In cents: 1050 is 10.50 coins.
     */
    @SerializedName("coin_balance")
    public long coinBalance;

    @SerializedName("bonus_point_balance")
    public long bonusPointBalance;

    @SerializedName("discussion_envelope_enabled")
    public boolean discussionEnvelopeEnabled;

    @SerializedName("activated")
    public boolean activated;

    /**
     * Reads only the server's flag; it does not itself check the mobile or the pay password.
     */
    public boolean isActivated() {
        return activated;
    }
}
