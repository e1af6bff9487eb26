/*
 * Shows one checkbox for the read-only state of a shared dropbox space and sends each change to
 * the server through DropboxNetService. The starting state comes from the intent. On success the
 * server's answer is stored in ReadWriteManager under the space id and every open dropbox list
 * reloads. On failure the box flips back, so it again shows the state the server still holds.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.dropbox.DropboxNetService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.manager.ReadWriteManager;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.ErrorHandler;

/**
 * The admin of a shared dropbox space (an organisation's public area, a discussion's) makes it
 * read-only, where only the admin changes files, or writable again.
 */
public class DropboxRWSettingActivity extends BaseActivity {

    private static final String EXTRA_ID = "DATA_SPACE_ID";
    private static final String EXTRA_DOMAIN_ID = "DATA_DOMAIN_ID";
    private static final String EXTRA_SCOPE = "DATA_SCOPE";
    private static final String EXTRA_READ_ONLY = "DATA_READ_ONLY";

    /**
     * All four values travel as extras; the scope goes in as a Serializable, so onCreate reads it
     * back with getSerializableExtra and a cast.
     */
    public static Intent newIntent(Context context, String spaceId, String domainId, Dropbox.DropboxScope scope, boolean readOnly) {
        return new Intent(context, DropboxRWSettingActivity.class)
                .putExtra(EXTRA_ID, spaceId)
                .putExtra(EXTRA_DOMAIN_ID, domainId)
                .putExtra(EXTRA_SCOPE, scope)
                .putExtra(EXTRA_READ_ONLY, readOnly);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_rw_setting);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.dropbox_rw_setting);
        String spaceId = getIntent().getStringExtra(EXTRA_ID);
        Dropbox.DropboxScope scope = (Dropbox.DropboxScope) getIntent().getSerializableExtra(EXTRA_SCOPE);
        CheckBox readOnlyBox = findViewById(R.id.dropbox_read_only);
        // Without the extra the box starts unchecked, that is, writable.
        readOnlyBox.setChecked(getIntent().getBooleanExtra(EXTRA_READ_ONLY, false));
        readOnlyBox.setOnClickListener(v -> {
            // The click listener runs after the CheckBox has already toggled itself, so isChecked
            // is the state being asked for, not the old one.
            boolean wanted = readOnlyBox.isChecked();
            DropboxNetService.getInstance().setReadOnly(this, scope, spaceId, wanted, new ApiCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean readOnly) {
                    // What gets recorded is the server's answer, not the requested value.
                    ReadWriteManager.getInstance().setReadOnly(spaceId, readOnly);
                    DropboxBaseActivity.refreshDropboxData();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Undoes the toggle: wanted was the flipped state, so !wanted is the state
                    // before the tap.
                    readOnlyBox.setChecked(!wanted);
                    ErrorHandler.handleError(ErrorHandler.ErrorModule.Dropbox, errorCode, errorMsg);
                }
            });
        });
    }
}
