package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

import com.selnotro.atwork.infrastructure.model.app.type.AppEnforceLevel;

/**
 * An app in the login user's app list: its id, organisation, group and name. The subclass tells
 * how it opens; the type strings are the server's.
 */
public class App implements ShowListItem {

    public static final String TYPE_LIGHT = "light";
    public static final String TYPE_NATIVE = "native";
    public static final String TYPE_SERVICE = "service";
    public static final String TYPE_SYSTEM = "system";
    public static final String TYPE_LOCAL = "local";

    public String mAppId;

    public String mOrgId;

    public String mAppName;

    public String mGroupId;

    public String mGroupName;

    /** What opens: a light app's address, or the screen of a system app ("voip", "bing", "dropbox"). */
    public String mEntry;

    public String mIcon;

    /** Enforce: the user cannot take the app off the list. */
    public AppEnforceLevel mEnforceLevel;

    /** The app of the server's type, or null for a type this app does not know. */
    public static App newApp(String type) {
        // The constant is compared first, so a null type falls through to null instead of
        // throwing.
        if (TYPE_LIGHT.equals(type)) {
            return new LightApp();
        }
        if (TYPE_NATIVE.equals(type)) {
            return new NativeApp();
        }
        if (TYPE_SERVICE.equals(type)) {
            return new ServiceApp();
        }
        if (TYPE_SYSTEM.equals(type)) {
            return new SystemApp();
        }
        if (TYPE_LOCAL.equals(type)) {
            return new LocalApp();
        }
        return null;
    }

    @Override
    public String getId() {
        return mAppId;
    }

    @Override
    public String getTitle() {
        return mAppName;
    }

    @Override
    public String getAvatar() {
        return mIcon;
    }

    @Override
    public String getDomainId() {
        return null;
    }

    @Override
    public Object getStatus() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the id and then the title, and a reader must take them in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getTitle());
    }

    /** The server's type string of this app. */
    public String getType() {
        // The base class has no type of its own; each subclass returns its constant.
        return null;
    }

    /**
     * Apps are equal only when they are of the same subclass and have the same id, so a light app
     * and a native app that share an id differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        App other = (App) o;
        return mAppId != null ? mAppId.equals(other.mAppId) : other.mAppId == null;
    }

    /**
     * Hashes the id alone, in line with equals.
     */
    @Override
    public int hashCode() {
        return mAppId != null ? mAppId.hashCode() : 0;
    }
}
