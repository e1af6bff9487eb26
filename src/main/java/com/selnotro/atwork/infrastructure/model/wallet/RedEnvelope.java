package com.selnotro.atwork.infrastructure.model.wallet;

import android.content.Context;

/**
 * A red envelope as its detail screen shows it: who gave it with which greeting and rule, where it
 * went, and what the login user took of it.
 */
public interface RedEnvelope {

    /**
     * Together with getSenderDomain, this names the giver.
     */
    String getSenderId();

    String getSenderDomain();

    String getGreeting();

    /**
     * Returns the split rule, equal parts or random.
     */
    RedEnvelopeRule getRedEnvelopeType();

    /** The money (cents) that the login user grabbed, 0 for none. */
    long getAmount(Context context);

    boolean isDiscussion();

    String getDiscussionName();
}
