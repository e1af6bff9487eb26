package com.selnotro.atwork.api.sdk.voip.responseJson;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to joining a meeting: the token that the media channel admits the user with.
 */
public class JoinConfResponseJson {

    /**
     * Set by VoipApi.requestJoinMeeting, not by Gson, and never null after a successful join.
     */
    public Result mResult;

    public static class Result {

        @SerializedName("token")
        public String mToken;
    }
}
