package com.selnotro.atwork.infrastructure.model.app;

/**
 * An Android app of its own: launched by package name, or downloaded and installed first.
 */
public class NativeApp extends App {

    public String mPackageName;

    public String mDownloadUrl;

    /** 1 while its apk downloads, else 0. */
    public int mDownloadState;

    @Override
    public String getType() {
        return TYPE_NATIVE;
    }
}
