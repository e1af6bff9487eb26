package com.selnotro.atwork.api.sdk;

import com.selnotro.atwork.api.sdk.net.HttpClient;

/**
 * Addresses of the server's web pages.
 */
public class ServerConfig {

    private static final ServerConfig INSTANCE = new ServerConfig();

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    /** The page on which a user edits the details of their employee records. */
    public String getUserInfoEditUrl() {
        return HttpClient.url("user-info/edit");
    }

    /** The registration page; its one integer argument is 0 to register, 1 to log in by SMS code. */
    public String getRegisterUrlFormat() {
        return HttpClient.url("register?type=%d");
    }
}
