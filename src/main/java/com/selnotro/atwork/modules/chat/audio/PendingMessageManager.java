package com.selnotro.atwork.modules.chat.audio;

import java.util.regex.Pattern;

/**
 * Checks on the text a user types before it is sent: whether it is a mobile number.
 */
public class PendingMessageManager {

    /** A mainland mobile number: 11 digits starting with 1. */
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    private static final PendingMessageManager INSTANCE = new PendingMessageManager();

    public static PendingMessageManager getInstance() {
        return INSTANCE;
    }

    public boolean isMobileValid(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }
}
