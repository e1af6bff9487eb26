package com.selnotro.atwork;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.foreverht.threadpool.ExecutorHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.preference.ApiAddressPreference;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtil;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.chat.service.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the application context for the rest of the app, loads the saved API
 * address and sets up the image loader.
 */
public class AtworkApplication extends BaseApplication {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static helpers below all read appContext, so none of them may run before this line.
        appContext = this;

        ApiAddressPreference.getInstance().load(this);
        LocaleUtil.applyLocale(this, LocaleUtil.getLocale(this));

        // Universal Image Loader throws if used before init, so it is set up here at startup with
        // the default configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * With the gesture code lock on, the login user passes the lock screen each time the app
     * comes to the foreground (BaseActivity shows it).
     */
    @Override
    protected void onEnterForeground() {
        // This is worked out again on each return to the foreground, so logging out or turning the
        // lock off takes effect the next time.
        com.selnotro.atwork.infrastructure.utils.ImageLoader.needVerify = AccountManager.getInstance().isLoggedIn(this)
                && HeadsetUtils.getInstance().isCodeLockEnabled(this);
    }

    /** The package names of the apps installed on the device. */
    public static List<String> getInstalledPackages() {
        List<String> names = new ArrayList<>();
        // Flags 0 asks for no extra package details, because only the names are kept.
        for (PackageInfo info : appContext.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    public static String getResourceString(int resId, Object... formatArgs) {
        // formatArgs fill the resource's format specifiers in order.
        return appContext.getString(resId, formatArgs);
    }

    public static String getLoginUserId(Context context) {
        return AccountManager.getInstance().getLoginUserId(context);
    }

    /**
     * The login user: the one stored on this device, else the server's profile. The callback runs
     * on the main thread.
     */
    public static void getLoginUser(UserApi.UserCallback callback) {
        // The id is read on the calling thread, before the task starts, and the task uses that
        // value.
        String userId = getLoginUserId(appContext);
        new AsyncTask<Void, Void, User>() {
            @Override
            protected User doInBackground(Void... voids) {
                // This runs on the shared pool. Null means there is no record on this device for
                // the id.
                return UserManager.getInstance().getUserById(userId);
            }

            @Override
            protected void onPostExecute(User user) {
                if (user != null) {
                    callback.onSuccess(user);
                } else {
                    // With no record on this device, the callback is handed on to the server
                    // fetch, which answers it instead.
                    UserManager.getInstance().fetchLoginUser(appContext, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** The domain's settings that the app shows: where to download it. */
    public static DomainSettings getDomainSettings() {
        // The address is built afresh on each call rather than kept.
        return new DomainSettings(HttpClient.url("download"));
    }

    /** The login user as a handle for calls and pickers, or null while nobody is logged in. */
    public static UserHandleInfo getLoginUserHandleInfo(Context context) {
        AccountManager accountManager = AccountManager.getInstance();
        // Nobody is logged in, so there is no handle and null is returned.
        if (!accountManager.isLoggedIn(context)) {
            return null;
        }
        UserHandleInfo handleInfo = new UserHandleInfo();
        handleInfo.mUserId = accountManager.getLoginUserId(context);
        handleInfo.mDomainId = accountManager.getLoginDomainId(context);
        handleInfo.mShowName = accountManager.getUsername(context);
        return handleInfo;
    }

    /**
     * Logs the user out on this device: the token goes; the remembered account and the user's
     * settings stay for the next login.
     */
    public static void clearUserData() {
        AccountManager.getInstance().clearLogin(appContext);
        // Of the user's settings, only the wallet info is cleared here.
        HeadsetUtils.getInstance().setWalletInfo(appContext, null);
        SessionManager.clear();
    }
}
