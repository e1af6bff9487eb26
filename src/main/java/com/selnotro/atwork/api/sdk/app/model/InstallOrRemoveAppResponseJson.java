package com.selnotro.atwork.api.sdk.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to adding or removing apps: the ids now on the user's list.
 */
public class InstallOrRemoveAppResponseJson {

    /**
     * The list starts empty, so a missing key reads as no apps.
     */
    @SerializedName("app_ids")
    public List<String> mAppIds = new ArrayList<>();
}
