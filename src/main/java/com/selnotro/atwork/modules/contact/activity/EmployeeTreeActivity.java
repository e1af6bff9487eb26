/*
 * Hosts the organisation tree screen in a single-fragment activity; callers build the intent with
 * createIntent, which puts the Organization under EXTRA_ORGANIZATION.
 */
package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.contact.info.OrganizationTreeFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * An organisation's tree of departments and employees (OrganizationTreeFragment).
 */
public class EmployeeTreeActivity extends SingleFragmentActivity {

    public static final String EXTRA_ORGANIZATION = "EXTRA_ORGANIZATION";

    public static Intent createIntent(Context context, Organization organization) {
        Intent intent = new Intent(context, EmployeeTreeActivity.class);
        intent.putExtra(EXTRA_ORGANIZATION, organization);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // The fragment is created without arguments, so the organisation reaches the screen only
        // through this activity's intent.
        return new OrganizationTreeFragment();
    }
}
