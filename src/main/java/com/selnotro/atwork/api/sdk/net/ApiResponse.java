package com.selnotro.atwork.api.sdk.net;

/**
 * One answer of the API server: its status (0 is success), its message and the parsed result.
 */
public class ApiResponse {

    /** Status of an answer that never came: no connection, or not the server's envelope. */
    public static final int STATUS_NETWORK_ERROR = -1;

    /**
     * The envelope's "status", or STATUS_NETWORK_ERROR when no envelope could be read.
     */
    public int status;

    public String message;

    /**
     * Null when no model class was given or the envelope had no result.
     */
    public Object resultModel;

    public boolean isSuccess() {
        return status == 0;
    }
}
