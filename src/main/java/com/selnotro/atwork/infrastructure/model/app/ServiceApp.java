package com.selnotro.atwork.infrastructure.model.app;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An app that talks to the user in a chat session. Its menus make the chat's bottom bar.
 */
public class ServiceApp extends App {

    /** What a menu entry does: send its value to the app as an event, or open its value as a page. */
    public enum ServiceMenuAction {
        /**
         * Gson matches these by constant name exactly as written, so the server must send "Click"
         * and "VIEW" in this case; any other value leaves the menu's type null.
         */
        Click,
        VIEW
    }

    /** An entry of the app's menu: a leaf acts by its type, an entry with sub-menus opens them. */
    public static class ServiceMenu {

        @SerializedName("name")
        public String name;

        @SerializedName("type")
        public ServiceMenuAction type;

        /** The event's key (Click) or the page's address (VIEW). */
        @SerializedName("value")
        public String value;

        @SerializedName("sub_menus")
        public List<ServiceMenu> subMenus;
    }

    /**
     * Starts empty, so an app built without menus has an empty list rather than null.
     */
    public List<ServiceMenu> mMenus = new ArrayList<>();

    @Override
    public String getType() {
        return TYPE_SERVICE;
    }
}
