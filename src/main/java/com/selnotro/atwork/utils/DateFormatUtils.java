package com.selnotro.atwork.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as lists show them: the hour today, the day this year, else the date.
 */
public class DateFormatUtils {

    /** "HH:mm" for today, "MM-dd" for this year, else "yyyy-MM-dd"; "" for no time (0). */
    public static String formatTime(Context context, long time) {
        // Zero and negative times both mean "no time" and give an empty string.
        if (time <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        // The year is compared first, because DAY_OF_YEAR alone would match the same day of
        // another year.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "HH:mm";
        }
        // A new SimpleDateFormat is made on each call, because one instance is not safe to share
        // across threads. It uses the device's time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** The time as a list row shows it; the same as formatTime. */
    public static String formatListTime(Context context, long time) {
        return formatTime(context, time);
    }
}
