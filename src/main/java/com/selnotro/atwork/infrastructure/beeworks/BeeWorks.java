package com.selnotro.atwork.infrastructure.beeworks;

/**
 * The organisation's branding of the app, such as the login page's avatar.
 */
public class BeeWorks {

    private static final BeeWorks INSTANCE = new BeeWorks();

    /**
     * config and loginPage start non-null, so readers can chain config.loginPage.avatarUrl unless
     * someone sets them to null.
     */
    public Config config = new Config();

    public static BeeWorks getInstance() {
        return INSTANCE;
    }

    public static class Config {
        public LoginPage loginPage = new LoginPage();
    }

    public static class LoginPage {
        /** Empty: the login page shows the default avatar. */
        public String avatarUrl = "";
    }
}
