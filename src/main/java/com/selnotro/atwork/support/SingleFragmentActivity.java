package com.selnotro.atwork.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.selnotro.atwork.R;

/**
 * An activity that shows one fragment. The intent's extras become the fragment's arguments, and
 * the back key goes to the fragment.
 */
public abstract class SingleFragmentActivity extends BaseActivity {

    /** What the hosted fragment is doing, for screens that act on it (e.g. selecting for an action). */
    protected String mActionTag;

    protected abstract Fragment createFragment();

    public void setActionTag(String actionTag) {
        mActionTag = actionTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        FragmentManager fm = getSupportFragmentManager();
        // After a recreation, such as a rotation or a process restore, the manager has already
        // restored the fragment; adding one again would stack two copies.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            Fragment fragment = createFragment();
            // Arguments set by createFragment win. The extras are copied, so the fragment gets its
            // own Bundle rather than the intent's.
            if (fragment.getArguments() == null && getIntent().getExtras() != null) {
                fragment.setArguments(new Bundle(getIntent().getExtras()));
            }
            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Only BaseFragment screens take the key; other fragments leave it to the activity's
        // default.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
