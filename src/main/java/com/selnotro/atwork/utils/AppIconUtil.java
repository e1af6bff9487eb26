package com.selnotro.atwork.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.app.App;

/**
 * Shows an app's icon: the image at its icon address, else the default app icon.
 */
public class AppIconUtil {

    /** changed false: the view shows this app already, so its icon stays. */
    public static void setAppIcon(Context context, App app, ImageView imageView, boolean changed) {
        if (!changed) {
            return;
        }
        // The default icon is set first, so a reused view never shows the previous app's icon
        // while loading or when this app has none.
        imageView.setImageResource(R.mipmap.icon_app_default);
        if (!TextUtils.isEmpty(app.mIcon)) {
            AvatarLoader.displayImage(app.mIcon, imageView, AvatarLoader.getAvatarOptions());
        }
    }
}
