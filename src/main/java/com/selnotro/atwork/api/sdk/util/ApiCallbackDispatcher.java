/*
 * Passes a failed ApiResponse's status and message, unchanged, to whichever of three callback
 * types the caller holds. A null callback is skipped, so callers may pass null when they have
 * nothing to report to.
 */
package com.selnotro.atwork.api.sdk.util;

import com.selnotro.atwork.api.sdk.AgreementCallback;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.net.ApiResponse;

/**
 * Hands a failed answer of the API server to its callback.
 */
public class ApiCallbackDispatcher {

    public static void handleError(ApiResponse response, ApiCallback2 callback) {
        if (callback != null) {
            callback.onFailure(response.status, response.message);
        }
    }

    public static void handleError(ApiResponse response, ApiCallback<?> callback) {
        if (callback != null) {
            callback.onError(response.status, response.message);
        }
    }

    public static void handleError(ApiResponse response, AgreementCallback callback) {
        if (callback != null) {
            callback.onError(response.status, response.message);
        }
    }
}
