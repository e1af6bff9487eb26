package com.selnotro.atwork.manager.model;

import com.selnotro.atwork.api.sdk.net.ApiResponse;

/**
 * The server's answer to a request and what was made of it.
 */
public class ResultHolder<T> {

    /**
     * Both fields start null and are carried together.
     */
    public ApiResponse response;

    public T data;
}
