package com.selnotro.atwork.api.sdk.wallet.responseJson;

/**
 * The answer about a red envelope's grabs.
 */
public class QueryRedEnvelopeGainDetailResponseJson {

    public GainDetail mResult;

    public QueryRedEnvelopeGainDetailResponseJson(GainDetail result) {
        mResult = result;
    }

    /** Who grabbed how much of the envelope. */
    public static class GainDetail {
    }
}
