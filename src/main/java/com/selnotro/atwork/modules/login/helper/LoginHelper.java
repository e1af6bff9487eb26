/*
 * Runs a login as two background requests: a token request with the name and password, then a
 * profile request with the returned token. The outcome is handled on the main thread. On failure,
 * it dismisses the loading dialog, may reveal the secure code image, and passes the error to
 * ErrorHandler. On success, it saves the account, the user and the settings from the token answer,
 * opens either the password change or the main screen, and finishes the login screen. The username
 * of the last attempt that needed a secure code is kept statically so that refreshSecureCode can
 * reload its image.
 */
package com.selnotro.atwork.modules.login.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.foreverht.threadpool.ExecutorHolder;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.model.domain.UserSchemaSettingItem;
import com.selnotro.atwork.infrastructure.model.domain.UserSettings;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.login.model.LoginRequest;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.List;

/**
 * Logs in against the API server: asks for a token with the user's name and password, shows the
 * secure code when the server wants one, stores the token, the login user and the password
 * settings, then enters the app, or first the password change when the server asks for one.
 */
public class LoginHelper {

    /** The server wants the secure code shown in the login screen's image. */
    public static final int STATUS_NEED_SECURE_CODE = 201020;

    /** The user whose secure code the image shows. */
    private static String sSecureCodeUsername;

    /**
     * The domain id comes from AppConfig and overwrites whatever the request carried.
     */
    public static void login(BaseActivity activity, LoginRequest request) {
        request.mDomainId = AppConfig.domainId;
        new AsyncTask<Void, Void, ApiResponse>() {
            private User user;

            @Override
            protected ApiResponse doInBackground(Void... voids) {
                // A failed token request is returned as is, and no profile is fetched.
                ApiResponse response = HttpClient.post("v1/token", request, TokenResult.class);
                if (response.isSuccess()) {
                    TokenResult token = (TokenResult) response.resultModel;
                    // The token is URL-encoded into the query; a failed profile request is
                    // returned in place of the token answer, so the whole login counts as failed.
                    ApiResponse profile = HttpClient.get("v1/users/me?access_token=" + HttpClient.encode(token.accessToken), User.class);
                    if (!profile.isSuccess()) {
                        return profile;
                    }
                    // Kept on the task for onPostExecute; it is set only when both requests
                    // succeed.
                    user = (User) profile.resultModel;
                }
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // The dialog is dismissed on success and failure alike, before anything else is
                // shown.
                if (request.mLoginParams != null && request.mLoginParams.mLoadingDialog != null) {
                    request.mLoginParams.mLoadingDialog.dismiss();
                }
                if (!response.isSuccess()) {
                    // A failed profile response does not carry a TokenResult, so this check guards
                    // the cast and leaves result null.
                    TokenResult result = response.resultModel instanceof TokenResult ? (TokenResult) response.resultModel : null;
                    // The secure code is shown when the status is STATUS_NEED_SECURE_CODE or the
                    // token answer sets need_secure_code; the error is still reported afterwards.
                    if (STATUS_NEED_SECURE_CODE == response.status || (result != null && result.needSecureCode)) {
                        showSecureCode(request);
                    }
                    ErrorHandler.handleError(ErrorHandler.ErrorModule.Login, response.status, response.message);
                    return;
                }
                onLoggedIn(activity, request, (TokenResult) response.resultModel, user);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    private static void onLoggedIn(BaseActivity activity, LoginRequest request, TokenResult token, User user) {
        AccountManager accountManager = AccountManager.getInstance();
        // Compared before saveLogin stores the new login, so it tells whether the previously
        // stored username is this user's.
        boolean userLoginBefore = user.mUsername.equals(accountManager.getUsername(activity));
        // Both the typed name and the server's username are stored, along with the ids and the
        // token.
        accountManager.saveLogin(activity, request.mUsername, user.mUsername, user.mUserId, user.mDomainId, token.accessToken);
        UserManager.getInstance().saveUser(user);
        HeadsetUtils.getInstance().setNeedSignAgreement(activity, token.needSignAgreement);
        // Saves the domain's password rules and strength together with the skip and change flags
        // from the same answer.
        AccountSettings.getInstance().saveLoginSettings(token.userSettings.getPasswordRegexs(), token.userSettings.getPasswordStrength(), token.passwordSkip, token.needChangePassword);
        AccountSettings.getInstance().saveUserSchemaSettingItems(token.userSchemaSettings);
        AccountSettings.getInstance().saveWalletSettings(token.walletEnabled, token.coinNameZhCn, token.coinNameZhTw, token.coinNameEn);

        // The typed password and userLoginBefore are handed to the change screen in its initial
        // mode.
        if (token.needChangePassword) {
            // The change screen enters the app once the password is changed (or skipped).
            activity.startActivity(ChangePasswordActivity.newIntent(activity, ChangePasswordActivity.Mode.INIT_CHANGE, request.mPassword, userLoginBefore));
        } else {
            enterApp(activity, userLoginBefore);
        }
        // The login screen finishes in both branches, so it is not left beneath the next screen.
        activity.finish();
    }

    /**
     * Opens the main screen after a login.
     *
     * @param userLoginBefore whether this user had logged in on this device before
     */
    public static void enterApp(BaseActivity activity, boolean userLoginBefore) {
        activity.startActivity(MainActivity.newIntent(activity, false));
    }

    private static void showSecureCode(LoginRequest request) {
        // Remembered for later calls of refreshSecureCode, which receive only the image view.
        sSecureCodeUsername = request.mUsername;
        // Without login params or a secure code layout, nothing is shown, but the username is
        // still kept.
        if (request.mLoginParams != null && request.mLoginParams.mSecureCodeLayout != null) {
            request.mLoginParams.mSecureCodeLayout.setVisibility(View.VISIBLE);
            refreshSecureCode(request.mLoginParams.mSecureCodeImage);
        }
    }

    /** Loads a new secure code image for the user of the last login attempt. */
    public static void refreshSecureCode(ImageView imageView) {
        // The path is built at call time, so it uses the username from the most recent attempt
        // that needed a code.
        String path = "v1/secure-code?username=" + HttpClient.encode(sSecureCodeUsername);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                byte[] bytes = HttpClient.getBytes(path);
                // A missing body, or bytes BitmapFactory cannot decode, give null, and the image
                // then keeps its current picture.
                return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** The result of the token request. */
    static class TokenResult {

        /**
         * Sent with the profile request and saved with the login.
         */
        @SerializedName("access_token")
        String accessToken;

        /**
         * Read only when the token request fails, as one of the two signals for showing the secure
         * code.
         */
        @SerializedName("need_secure_code")
        boolean needSecureCode;

        /**
         * Passed to HeadsetUtils.setNeedSignAgreement after login.
         */
        @SerializedName("need_sign_agreement")
        boolean needSignAgreement;

        /**
         * Chooses the password change screen instead of the main screen, and is also saved with
         * the login settings.
         */
        @SerializedName("need_change_password")
        boolean needChangePassword;

        /** The domain's settings for its users: the password rules and strength. */
        @SerializedName("user_settings")
        UserSettings userSettings;

        @SerializedName("password_skip")
        String passwordSkip;

        @SerializedName("user_schema_settings")
        List<UserSchemaSettingItem> userSchemaSettings;

        /**
         * The wallet flag and the three coin names are saved together by saveWalletSettings.
         */
        @SerializedName("wallet_enabled")
        boolean walletEnabled;

        @SerializedName("coin_name_zh_cn")
        String coinNameZhCn;

        @SerializedName("coin_name_zh_tw")
        String coinNameZhTw;

        @SerializedName("coin_name_en")
        String coinNameEn;
    }
}
