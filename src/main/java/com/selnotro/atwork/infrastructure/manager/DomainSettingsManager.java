package com.selnotro.atwork.infrastructure.manager;

import com.selnotro.atwork.infrastructure.config.AppConfig;

/**
 * What the login user's domain allows with files: downloading, sharing, the online preview,
 * opening with other apps, and whether previews carry a watermark. The domain allows all but the
 * watermark unless set otherwise.
 */
public class DomainSettingsManager {

    private static final DomainSettingsManager INSTANCE = new DomainSettingsManager();

    /**
     * Public and writable by anyone; each starts true, so until something sets it the action is
     * allowed.
     */
    public boolean downloadEnabled = true;
    public boolean shareEnabled = true;
    public boolean onlinePreviewEnabled = true;
    public boolean openWithOtherAppEnabled = true;

    public static DomainSettingsManager getInstance() {
        return INSTANCE;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public boolean isOnlinePreviewEnabled() {
        return onlinePreviewEnabled;
    }

    public boolean isOpenWithOtherAppEnabled() {
        return openWithOtherAppEnabled;
    }

    /** The app's watermark setting. */
    public boolean isWatermarkEnabled() {
        // Read from AppConfig on every call, not kept here, so it follows the app config at the
        // moment of the call.
        return AppConfig.watermarkConfig.enabled;
    }
}
