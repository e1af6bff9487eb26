package com.selnotro.atwork.infrastructure.model.wallet;

/**
 * How a red envelope's money is split among its grabbers: in equal parts or at random.
 */
public enum RedEnvelopeRule {
    /**
     * EQUIVALENT splits evenly: 300 cents over 3 grabbers gives 100 each.
     */
    EQUIVALENT,
    RANDOM
}
