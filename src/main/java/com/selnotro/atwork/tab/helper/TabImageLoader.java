package com.selnotro.atwork.tab.helper;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads the images of configurable screens (tab icons, the login avatar) from their URLs.
 */
public class TabImageLoader {

    private static final TabImageLoader INSTANCE = new TabImageLoader();

    public static TabImageLoader getInstance() {
        return INSTANCE;
    }

    /** @param type the kind of image (1: the login avatar) */
    public void displayImage(ImageView imageView, String url, int type) {
        // Universal Image Loader must have been initialised with a configuration before this call,
        // or it throws.
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
