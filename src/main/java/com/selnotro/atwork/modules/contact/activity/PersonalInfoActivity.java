/*
 * Hosts the profile fragment; newIntent puts the User into the intent for it to show.
 */
package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.info.PersonalInfoFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * A user's profile (PersonalInfoFragment).
 */
public class PersonalInfoActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, User user) {
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        // The key is a bare literal, so whatever reads the user back must use the same "DATA_USER"
        // string.
        intent.putExtra("DATA_USER", user);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new PersonalInfoFragment();
    }
}
