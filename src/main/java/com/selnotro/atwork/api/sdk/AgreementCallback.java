package com.selnotro.atwork.api.sdk;

/**
 * Result of a request that answers nothing but success or an error.
 */
public interface AgreementCallback {

    void onSuccess();

    /**
     * errorCode is the response's status and errorMsg is its message.
     */
    void onError(int errorCode, String errorMsg);
}
