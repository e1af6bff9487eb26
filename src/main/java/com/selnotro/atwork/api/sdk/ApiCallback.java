package com.selnotro.atwork.api.sdk;

/**
 * Result of a request that answers a model: the model on success, else the server's status and
 * message.
 */
public interface ApiCallback<T> {

    void onSuccess(T result);

    /**
     * errorCode is the response's status and errorMsg is its message.
     */
    void onError(int errorCode, String errorMsg);
}
