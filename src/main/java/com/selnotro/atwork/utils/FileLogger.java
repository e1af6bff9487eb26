package com.selnotro.atwork.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to log.txt in the app's private files directory. The file is never
 * rotated or trimmed.
 */
public class FileLogger {

    /**
     * Writes "yyyy-MM-dd HH:mm:ss.SSS message" as one UTF-8 line. A write failure is only reported
     * to logcat. Synchronized so lines from different threads do not interleave.
     */
    public static synchronized void log(Context context, String message) {
        File file = new File(context.getFilesDir(), "log.txt");
        // Locale.US keeps the digits and separators ASCII whatever the user's language. The time
        // is in the device's time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // true opens the file for appending. try-with-resources closes the file even when the
        // write fails, so each line costs one open and one close.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            // The failure is not passed on to the caller; the message is lost.
            Log.e("FileLogger", "cannot write " + file, e);
        }
    }
}
