package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.AtworkApplication;

import java.io.File;

/**
 * Where the app keeps its files on the device.
 */
public class AppConfigUtil {

    private static final AppConfigUtil sInstance = new AppConfigUtil();

    public static AppConfigUtil getInstance() {
        return sInstance;
    }

    /** The log file of the call engine, in the app's log directory, which is made if missing. */
    public String getLogFile() {
        File logDir = new File(AtworkApplication.appContext.getFilesDir(), "log");
        logDir.mkdirs();
        return new File(logDir, "voip.log").getAbsolutePath();
    }
}
