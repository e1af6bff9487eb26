/*
 * Collects the login screen's views into one object through a chained builder, so login code can
 * take them as a single value and update each one. Each setter writes straight into the one
 * instance the builder creates along with itself, and build hands back that same instance.
 */
package com.selnotro.atwork.modules.login.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.component.LoadingDialog;

/**
 * The login screen's views that the login process updates: the loading dialog, the secure code
 * row and its image, the header and the forgot-password link.
 */
public class LoginParams {

    public LoadingDialog mLoadingDialog;
    public View mSecureCodeLayout;
    public ImageView mSecureCodeImage;
    public ImageView mHeaderBgView;
    public TextView mForgetPwdView;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Created once per builder, so calling build twice returns the same object, and setters
         * called after build still change it. Any field never set stays null.
         */
        private final LoginParams params = new LoginParams();

        public Builder setLoadingDialog(LoadingDialog loadingDialog) {
            params.mLoadingDialog = loadingDialog;
            return this;
        }

        public Builder setSecureCodeLayout(View secureCodeLayout) {
            params.mSecureCodeLayout = secureCodeLayout;
            return this;
        }

        public Builder setSecureCodeImage(ImageView secureCodeImage) {
            params.mSecureCodeImage = secureCodeImage;
            return this;
        }

        public Builder setHeaderBgView(ImageView headerBgView) {
            params.mHeaderBgView = headerBgView;
            return this;
        }

        public Builder setForgetPwdView(TextView forgetPwdView) {
            params.mForgetPwdView = forgetPwdView;
            return this;
        }

        public LoginParams build() {
            return params;
        }
    }
}
