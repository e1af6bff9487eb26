package com.selnotro.atwork.utils;

import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.ApiResponse;

/**
 * Tells the user why a request failed: the server's message, or a plain one when the server was
 * not reached.
 */
public class ErrorHandler {

    /** The server's status for a token it did not hand out or has taken back. */
    public static final int STATUS_INVALID_ACCESS_TOKEN = 201030;

    /** The part of the app a request came from. */
    public enum ErrorModule {
        Login,
        App,
        WalletModifyPwd,
        WalletSetInfo,
        WalletPay,
        Dropbox
    }

    public static void handleError(ErrorModule module, int errorCode, String errorMsg) {
        // The module is not used, so every module gets the same message.
        handleError(errorCode, errorMsg);
    }

    /**
     * Tells the user about a failure that any request can meet (the server not reached, the
     * login no longer valid) and answers true; false leaves other failures to the caller.
     */
    public static boolean handleCommonError(int errorCode, String errorMsg) {
        // Uses the same two codes as isCommonError; keep them in step.
        if (ApiResponse.STATUS_NETWORK_ERROR == errorCode || STATUS_INVALID_ACCESS_TOKEN == errorCode) {
            handleError(errorCode, errorMsg);
            return true;
        }
        return false;
    }

    /** A failure known only by its status code. */
    public static void handleError(int errorCode) {
        handleError(errorCode, null);
    }

    /** Tells the user about a failure of a request that no module handles on its own. */
    public static void handleBaseError(int errorCode, String errorMsg) {
        handleError(errorCode, errorMsg);
    }

    public static void handleError(int errorCode, String errorMsg) {
        // A network error wins even when the server sent a message. Next comes the server's
        // message, then a generic message with the code filled in, e.g. 500.
        if (ApiResponse.STATUS_NETWORK_ERROR == errorCode) {
            ToastUtil.show(AtworkApplication.getResourceString(R.string.network_error));
        } else if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.show(errorMsg);
        } else {
            ToastUtil.show(AtworkApplication.getResourceString(R.string.unknown_error, errorCode));
        }
    }

    /** A failure that any request can meet: the server not reached, the login no longer valid. */
    public static boolean isCommonError(int errorCode) {
        return ApiResponse.STATUS_NETWORK_ERROR == errorCode || STATUS_INVALID_ACCESS_TOKEN == errorCode;
    }

    /** A failure the user needn't hear of: none so far. */
    public static boolean isIgnored(int errorCode) {
        return false;
    }
}
