package com.selnotro.atwork.infrastructure.utils.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.selnotro.atwork.infrastructure.shared.KeyboardHeightHelper;

import java.util.Locale;

/**
 * The app's language: the locale of the saved choice (-1 follow the system, 0 simplified Chinese,
 * 1 traditional Chinese, 2 English), applied to the resources' configuration.
 */
public class LocaleUtil {

    public static final int LANGUAGE_FOLLOW_SYSTEM = -1;
    public static final int LANGUAGE_SIMPLIFIED_CHINESE = 0;
    public static final int LANGUAGE_TRADITIONAL_CHINESE = 1;
    public static final int LANGUAGE_ENGLISH = 2;

    /** The locale of the saved language; the system's own when it follows the system. */
    public static Locale getLocale(Context context) {
        // An unknown saved value falls back to the system locale, the same as -1.
        switch (KeyboardHeightHelper.getLanguage(context)) {
            case LANGUAGE_SIMPLIFIED_CHINESE:
                return Locale.SIMPLIFIED_CHINESE;
            case LANGUAGE_TRADITIONAL_CHINESE:
                return Locale.TRADITIONAL_CHINESE;
            case LANGUAGE_ENGLISH:
                return Locale.ENGLISH;
            default:
                // The first of the system's locales, not the app's, which may already be
                // overridden.
                return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
    }

    /** The language of the context's resources: "zh-CN", "zh-rTW" (Taiwan or Hong Kong) or the plain language. */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if ("zh".equals(locale.getLanguage())) {
            // Taiwan and Hong Kong share the traditional resources; every other Chinese region
            // gets zh-CN.
            return "TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry()) ? "zh-rTW" : "zh-CN";
        }
        return locale.getLanguage();
    }

    /** Puts the locale into the resources of the context and of its application. */
    public static void applyLocale(Context context, Locale locale) {
        updateResources(context.getResources(), locale);
        Context appContext = context.getApplicationContext();
        // Skips the second update when both share one Resources object.
        if (appContext != null && appContext.getResources() != context.getResources()) {
            updateResources(appContext.getResources(), locale);
        }
    }

    private static void updateResources(Resources resources, Locale locale) {
        // A copy, so the current configuration is not changed in place before the update.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // Keeps the current display metrics; only the locale changes.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
