/*
 * Supplies the phone secure-code request screen of the login flow: onCreateView inflates its
 * layout without attaching it to the container, initViews looks up no views, and onBackPressed
 * returns false without doing anything else.
 */
package com.selnotro.atwork.modules.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.R;
import com.selnotro.atwork.support.BaseFragment;

public class LoginRequestPhoneSecureCodeFragment extends BaseFragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_request_phone_secure_code, container, false);
    }


    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    protected void initViews(View rootView) {

    }
}
