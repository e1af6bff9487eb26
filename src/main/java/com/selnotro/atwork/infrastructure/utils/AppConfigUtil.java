package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.os.Environment;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.io.File;

/**
 * Where the app keeps its files on the device.
 */
public class AppConfigUtil {

    private static final AppConfigUtil sInstance = new AppConfigUtil();

    public static AppConfigUtil getInstance() {
        return sInstance;
    }

    /** The license of the QSY (Tang) conference SDK. */
    public String getVoipConfig() {
        return AppConfig.tangLicenseCode;
    }

    /** The log file of the call engine, in the app's log directory, which is made if missing. */
    public String getLogFile() {
        File logDir = new File(AtworkApplication.appContext.getFilesDir(), "log");
        // mkdirs also returns false when the folder already exists. The path is returned whether
        // or not the folder could be made.
        logDir.mkdirs();
        return new File(logDir, "voip.log").getAbsolutePath();
    }

    /**
     * Where a dropbox file of the user goes on the phone: the user's folder (made if missing) in
     * the app's Dropbox folder, then the name.
     */
    public String buildDropboxPath(String userName, String fileName) {
        // getExternalFilesDir returns null when shared storage is not available; internal files
        // are used then.
        File base = AtworkApplication.appContext.getExternalFilesDir(null);
        // A null user name goes to the folder "_".
        File dir = new File(new File(base == null ? AtworkApplication.appContext.getFilesDir() : base, "Dropbox"), userName == null ? "_" : userName);
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    /** Where the user's native app apks are downloaded to; the directory is made if missing. */
    public String getAppDownloadPath(User user) {
        File dir = new File(new File(AtworkApplication.appContext.getFilesDir(), "apps"), user == null ? "_" : user.mUserId);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Where the micro videos are kept, ending with a separator; the folder is made if missing. */
    public String getVideoDir(Context context) {
        File dir = new File(context.getFilesDir(), "video");
        dir.mkdirs();
        // Ends with a separator, so callers can append a file name directly, as ".../files/video/"
        // + "a.mp4".
        return dir.getAbsolutePath() + File.separator;
    }

    /** The shared Movies folder of the app, ending with a separator; made if missing. */
    public String getCommonVideoPath() {
        // This is the device's public Movies folder, not app-private storage, so other apps can
        // see what is saved here.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "atwork");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Where the files of chats are downloaded to, ending with a separator; made if missing. */
    public String getDownloadDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "download");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Where the photos taken in the app go; the folder is made if missing. */
    public String getImageDirPath(Context context) {
        File dir = new File(context.getFilesDir(), "image");
        dir.mkdirs();
        // Unlike the other folders here, no separator is added at the end.
        return dir.getAbsolutePath();
    }
}
