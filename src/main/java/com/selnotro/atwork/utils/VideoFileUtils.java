package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;

import java.io.File;

/**
 * The micro videos kept on the device, by name (the file name without ".mp4").
 */
public class VideoFileUtils {

    public static File getVideoFile(Context context, String name) {
        return new File(getCachedVideoPath(context, name));
    }

    /**
     * No separator is added, so the video directory must end with one or the name runs into it.
     */
    public static String getCachedVideoPath(Context context, String name) {
        return AppConfigUtil.getInstance().getVideoDir(context) + name + ".mp4";
    }
}
