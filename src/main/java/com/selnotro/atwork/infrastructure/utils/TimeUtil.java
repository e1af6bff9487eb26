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
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The date pattern of the app's language. */
    public static String getDateFormat(Context context) {
        return context.getString(R.string.date_format);
    }

    /** Orders two times (ms): negative when the first is earlier, 0 when equal, else positive. */
    public static int compare(long first, long second) {
        return Long.compare(first, second);
    }
}
