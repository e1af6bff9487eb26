package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.VoipCallState;
import com.selnotro.atwork.modules.dropbox.detail.FileDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The page of one dropbox file (FileDetailFragment); answers to requests the page made through
 * this activity (rename, save to dropbox) go on to it.
 */
public class FileDetailActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, Dropbox dropbox, VoipCallState spaceState) {
        return new Intent(context, FileDetailActivity.class)
                .putExtra("INTENT_KEY_DROPBOX_FILE", dropbox)
                .putExtra("INTENT_KEY_DROPBOX_CONFIG", spaceState);
    }

    @Override
    protected Fragment createFragment() {
        return new FileDetailFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class already delivers a fragment's own requests to that fragment.
        super.onActivityResult(requestCode, resultCode, data);
        // A fragment's own requests carry its index in the high bits and reach it without this.
        if ((requestCode & 0xffff0000) == 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Before the page is attached, there is no fragment to forward to, and the result is
            // dropped.
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
