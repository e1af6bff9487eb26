package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import com.selnotro.atwork.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for display.
 */
public class TimeUtil {

    /** The time (ms since the epoch) in the pattern, in this device's time zone. */
    public static String getStringForMillis(long millis, String pattern) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe and is not
        // shared here.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The date pattern of the app's language. */
    public static String getDateFormat(Context context) {
        return context.getString(R.string.date_format);
    }

    /** The pattern of a message's date and time. */
    public static String getTimeFormat(Context context) {
        // A 24-hour clock after the language's date pattern.
        return getDateFormat(context) + " HH:mm";
    }

    /** Orders two times (ms): negative when the first is earlier, 0 when equal, else positive. */
    public static int compare(long first, long second) {
        return Long.compare(first, second);
    }

    /** The time (ms) in the pattern; the same as getStringForMillis, for the dropbox lists. */
    public static String getTimeString(long millis, String pattern) {
        return getStringForMillis(millis, pattern);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** When something that lasts the days from now expires (ms). */
    public static long toExpireTime(int days) {
        // 24L makes the product a long; in int, 25 days would already overflow.
        return getCurrentTime() + days * 24L * 3600 * 1000;
    }

    /**
     * The header over the files of a day (a date in the app's date format): "Today" or
     * "Yesterday" as seen at now, else the date itself.
     */
    public static String getTimelineTitle(Context context, long now, String date) {
        String pattern = getDateFormat(context);
        // Formatted strings are compared, so "today" is the calendar day in the device time zone,
        // not the last 24 hours.
        if (date.equals(getStringForMillis(now, pattern))) {
            return context.getString(R.string.dropbox_timeline_today);
        }
        if (date.equals(getStringForMillis(now - 24L * 60 * 60 * 1000, pattern))) {
            return context.getString(R.string.dropbox_timeline_yesterday);
        }
        return date;
    }

    /** The pattern of the time a message was read. */
    public static String getReadTimeFormat(Context context) {
        return context.getString(R.string.read_time_format);
    }

    /** Whether the expiry time (ms; 0 for none) has passed at now. */
    public static boolean isTimeExpired(long now, long expiredTime) {
        // Zero or negative means no expiry; the exact expiry instant still counts as valid.
        return expiredTime > 0 && now > expiredTime;
    }
}
