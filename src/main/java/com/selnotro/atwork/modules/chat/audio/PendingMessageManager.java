package com.selnotro.atwork.modules.chat.audio;

import android.content.Context;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Checks on the text a user types before it is sent (whether it is a mobile number), and the form
 * a sent text shows in: its web addresses as links.
 */
public class PendingMessageManager {

    /** A mainland mobile number: 11 digits starting with 1. */
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    private static final PendingMessageManager INSTANCE = new PendingMessageManager();

    public static PendingMessageManager getInstance() {
        return INSTANCE;
    }

    public boolean isMobileValid(String mobile) {
        // Trimmed first, and the whole string must match: " 12345678901 " passes, "+8612345678901"
        // fails.
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    public SpannableString formatText(Context context, TextView textView, String text) {
        // Null text gives an empty string, not an exception.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        // Only web addresses become links; phone numbers and mail addresses stay plain text.
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        return spannable;
    }
}
