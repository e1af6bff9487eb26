package com.selnotro.atwork;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.preference.ApiAddressPreference;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtil;

/**
 * The application: keeps the application context for the rest of the app, loads the saved API
 * address and sets up the image loader.
 */
public class AtworkApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        ApiAddressPreference.getInstance().load(this);
        LocaleUtil.applyLocale(this, LocaleUtil.getLocale(this));

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static String getResourceString(int resId, Object... formatArgs) {
        return appContext.getString(resId, formatArgs);
    }

    public static String getLoginUserId(Context context) {
        return AccountManager.getInstance().getLoginUserId(context);
    }

    /**
     * Logs the user out on this device: the token goes; the remembered account and the user's
     * settings stay for the next login.
     */
    public static void clearUserData() {
        AccountManager.getInstance().clearLogin(appContext);
    }
}
