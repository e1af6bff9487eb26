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

    /**
     * Where a dropbox file's bytes are served, to fill with the domain, space type, space id,
     * file id and the user's id, in that order.
     */
    public String getDropboxImageUrl() {
        // String.format fills the five %s places in the order the doc lists and encodes nothing.
        return HttpClient.url("v1/dropbox/download?domain_id=%s&source_type=%s&source_id=%s&file_id=%s&user_id=%s");
    }

    /** The registration page; its one integer argument is 0 to register, 1 to log in by SMS code. */
    public String getRegisterUrlFormat() {
        // %d needs an integer. A string argument throws IllegalFormatConversionException.
        return HttpClient.url("register?type=%d");
    }

    /** The page on which the user invites colleagues to the organisation. */
    public String getInviteUrl() {
        return HttpClient.url("contacts/invite");
    }

    /** The management page of an organisation; its one argument is the organisation code. */
    public String getOrgManagementUrl() {
        // The organisation code goes in as is.
        return HttpClient.url("organizations/manage?org_code=%s");
    }

    /** The page of the friend requests the user received. */
    public String getNewFriendUrl() {
        return HttpClient.url("friends/new");
    }

    /** The page that asks a user to be friends; its arguments are the user id and the domain id. */
    public String getAddFriendUrl() {
        // The user id comes first and the domain id second.
        return HttpClient.url("friends/add?user_id=%s&domain_id=%s");
    }
}
