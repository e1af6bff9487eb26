package com.selnotro.atwork.infrastructure.config;

/**
 * The app's settings: the API address and domain (ApiSettingFragment edits them) and the login
 * screen options.
 */
public class AppConfig {

    /** Points at this machine until the API setting screen saves another address. */
    public static String apiUrl = "http://127.0.0.1:8080/";

    public static String domainId = "atwork";

    public static boolean iesEnabled = false;

    public static String forgetPasswordUrl = "";

    /** After logout: the plain login screen when true, else the remembered-account one. */
    public static boolean useLoginActivity = false;

    public static LoginConfig loginConfig = new LoginConfig();

    /** When set, a password change always ends in a new login, whatever the server answers. */
    public static String reloginFlag = "";

    /** Keep the password on the device (after a password change too). */
    public static boolean rememberPassword = false;

    public static boolean isForgetPasswordEnabled() {
        return forgetPasswordUrl != null && !forgetPasswordUrl.isEmpty();
    }

    public static class LoginConfig {
        public int defaultAvatarSize = 80;
    }
}
