/*
 * Opens a user's personal QR card: newIntent puts the user under INTENT_DATA, and createFragment
 * passes the new PersonalQrcodeFragment no arguments, so the user reaches the screen only through
 * that intent extra.
 */
package com.selnotro.atwork.modules.aboutme.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.aboutme.fragment.PersonalQrcodeFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts a user's personal QR card; the user comes as the "intent_data" extra.
 */
public class PersonalQrcodeActivity extends SingleFragmentActivity {

    public static final String INTENT_DATA = "intent_data";

    public static Intent newIntent(Context context, User user) {
        Intent intent = new Intent(context, PersonalQrcodeActivity.class);
        // This putExtra overload exists only because User is Parcelable or Serializable.
        intent.putExtra(INTENT_DATA, user);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new PersonalQrcodeFragment();
    }
}
