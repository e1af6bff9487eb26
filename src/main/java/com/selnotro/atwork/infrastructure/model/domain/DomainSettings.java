package com.selnotro.atwork.infrastructure.model.domain;

/**
 * The settings of the app's domain that the app shows its users, such as where to download it.
 */
public class DomainSettings {

    private final String mDownloadUrl;

    public DomainSettings(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }
}
