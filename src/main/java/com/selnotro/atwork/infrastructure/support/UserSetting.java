package com.selnotro.atwork.infrastructure.support;

/**
 * The user's limits for giving red envelopes: at most this many envelopes and this total amount
 * (in coins) at once.
 */
public class UserSetting {

    /**
     * One shared instance for the process; changing a field changes the limit for every reader.
     */
    public static final RedEnvelopeLimit redEnvelopeLimit = new RedEnvelopeLimit();

    /** The red envelope limits. */
    public static class RedEnvelopeLimit {

        public int maxCount = 100;

        public double maxAmount = 200;
    }
}
