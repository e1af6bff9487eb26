package com.selnotro.atwork.api.sdk;

/**
 * Base of the callbacks whose success method each caller names itself: the failure, with the
 * server's status and message.
 */
public interface ApiCallback2 {

    /**
     * Each caller's interface extends this one and adds its own success method.
     */
    void onFailure(int errorCode, String errorMsg);
}
