package com.selnotro.atwork.infrastructure.model.voip;

import java.io.Serializable;

/**
 * The read and write state of a dropbox space, as the dropbox screens hand it on: whether its
 * admin made it read-only.
 */
public class VoipCallState implements Serializable {

    /**
     * Defaults to false, so a space whose state was never set is not read-only.
     */
    public boolean mReadOnly;
}
