package com.selnotro.atwork.api.sdk.wallet.responseJson;

/**
 * The answer to a grabbed red envelope: the money grabbed, in cents.
 */
public class GrabRedEnvelopeResponseJson {

    public Result result;

    public static class Result {

        /**
         * A long defaults to 0, so a reply without money reads as zero cents.
         */
        public long money;
    }
}
