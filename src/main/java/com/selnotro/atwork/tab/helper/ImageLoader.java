package com.selnotro.atwork.tab.helper;

import android.content.Context;

import com.selnotro.atwork.infrastructure.beeworks.AppSettings;

/**
 * Keeps which tab of the main screen the user is on, so that its branded icon is the one shown
 * as selected.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * Null until updateTab is first called.
     */
    private AppSettings.Tab mCurrentTab;

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void updateTab(Context context, AppSettings.Tab tab) {
        // The tab is kept for the whole process and replaced on each call.
        mCurrentTab = tab;
    }

    public AppSettings.Tab getCurrentTab() {
        return mCurrentTab;
    }
}
