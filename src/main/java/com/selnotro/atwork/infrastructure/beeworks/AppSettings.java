package com.selnotro.atwork.infrastructure.beeworks;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The main screen's tabs as the organisation's branding names them.
 */
public class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    /** Tab names by tab id; a tab not named here keeps the app's own title. */
    private final Map<String, String> mTabNames = new HashMap<>();

    /** A tab of the main screen: its id and its branded name (empty: the app's title). */
    public static class Tab {

        public String id;

        public String name;
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public Tab getTab(Context context, String tabId) {
        Tab tab = new Tab();
        tab.id = tabId;
        // A null id never reaches the map. Both a null id and an unnamed tab give an empty name,
        // never null.
        String name = tabId == null ? null : mTabNames.get(tabId);
        tab.name = name == null ? "" : name;
        return tab;
    }

    public void setTabName(String tabId, String name) {
        // A later call for the same id replaces the name, and a null name reads back as empty.
        mTabNames.put(tabId, name);
    }
}
