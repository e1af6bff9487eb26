package com.selnotro.atwork.api.sdk.app.model;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.app.type.AppEnforceLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user's apps as the server answers them: the banners over the apps tab and the
 * organisation's app groups, each with the user's apps in it.
 */
public class AppListResponseJson {

    /**
     * These lists start empty, so a missing key reads as no entries.
     */
    @SerializedName("banners")
    public List<Banner> mBanners = new ArrayList<>();

    @SerializedName("groups")
    public List<Group> mGroups = new ArrayList<>();

    /** A banner: its title and the page it opens. */
    public static class Banner {

        @SerializedName("title")
        public String mTitle;

        @SerializedName("url")
        public String mUrl;
    }

    /** An app group; its apps are the user's ones, possibly none. */
    public static class Group {

        @SerializedName("group_id")
        public String mGroupId;

        @SerializedName("name")
        public String mName;

        @SerializedName("apps")
        public List<AppJson> mApps = new ArrayList<>();

        /** The group's apps of the types the app knows. */
        public List<App> toApps() {
            List<App> apps = new ArrayList<>();
            for (AppJson json : mApps) {
                // Types that App.newApp does not know give null and are skipped, so the result can
                // be shorter than mApps.
                App app = App.newApp(json.mType);
                if (app == null) {
                    continue;
                }
                app.mAppId = json.mAppId;
                app.mOrgId = json.mOrgId;
                app.mAppName = json.mName;
                // Every app takes its group id and name from this group, not from its own JSON.
                app.mGroupId = mGroupId;
                app.mGroupName = mName;
                app.mEntry = json.mEntry;
                app.mIcon = json.mIcon;
                app.mEnforceLevel = AppEnforceLevel.fromString(json.mEnforceLevel);
                // Only native apps carry a package name and a download address.
                if (app instanceof NativeApp) {
                    ((NativeApp) app).mPackageName = json.mPackageName;
                    ((NativeApp) app).mDownloadUrl = json.mDownloadUrl;
                }
                // If the menus are missing, the service app keeps its own value.
                if (app instanceof ServiceApp && json.mMenus != null) {
                    ((ServiceApp) app).mMenus = json.mMenus;
                }
                apps.add(app);
            }
            return apps;
        }
    }

    /** One app of a group. */
    public static class AppJson {

        @SerializedName("app_id")
        public String mAppId;

        /**
         * The JSON key is org_code even though the field is called mOrgId. Renaming the field
         * leaves the key unchanged.
         */
        @SerializedName("org_code")
        public String mOrgId;

        @SerializedName("type")
        public String mType;

        @SerializedName("name")
        public String mName;

        @SerializedName("entry")
        public String mEntry;

        @SerializedName("icon")
        public String mIcon;

        @SerializedName("package_name")
        public String mPackageName;

        @SerializedName("download_url")
        public String mDownloadUrl;

        @SerializedName("enforce_level")
        public String mEnforceLevel;

        /** A service app's menu entries. */
        @SerializedName("menus")
        public List<ServiceApp.ServiceMenu> mMenus;
    }
}
