/*
 * Lets the user edit a dropbox entry's name, prefilled with the current one, and sends the change
 * through DropboxManager.rename. A blank name is refused locally with a toast. On success every
 * open dropbox list reloads and the caller gets RESULT_OK. A server error either shows the
 * no-right toast or goes to ErrorHandler.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Renames a dropbox entry on the server; answers RESULT_OK with the renamed entry in a list
 * under KEY_INTENT_MODIFY_DROPBOX_CALLBACK.
 */
public class DropboxRenameActivity extends BaseActivity {

    private static final String EXTRA_DROPBOX = "DATA_DROPBOX";

    public static Intent newIntent(Context context, Dropbox dropbox) {
        return new Intent(context, DropboxRenameActivity.class).putExtra(EXTRA_DROPBOX, dropbox);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_rename);
        Dropbox dropbox = getIntent().getParcelableExtra(EXTRA_DROPBOX);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.rename);
        EditText input = findViewById(R.id.dropbox_rename_input);
        input.setText(dropbox.mFileName);
        findViewById(R.id.dropbox_rename_ok).setOnClickListener(v -> {
            // Surrounding spaces are dropped first, so a name of only spaces counts as empty and
            // no request is sent.
            String name = input.getText().toString().trim();
            if (name.isEmpty()) {
                ToastUtil.showToast(R.string.dropbox_name_empty);
                return;
            }
            DropboxManager.getInstance().rename(this, dropbox, name, new ApiCallback<Dropbox>() {
                @Override
                public void onSuccess(Dropbox renamed) {
                    // The caller's result carries a one-element ArrayList, because
                    // putParcelableArrayListExtra takes an ArrayList, holding the entry the server
                    // returned.
                    DropboxBaseActivity.refreshDropboxData();
                    setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("KEY_INTENT_MODIFY_DROPBOX_CALLBACK",
                            new ArrayList<>(Collections.singletonList(renamed))));
                    finish();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Only this error code gets the rename-specific no-right toast; all other
                    // codes go through the module's shared handling.
                    if (errorCode == 204003) {
                        ToastUtil.showToast(R.string.no_right_rename_file);
                    } else {
                        ErrorHandler.handleError(ErrorHandler.ErrorModule.Dropbox, errorCode, errorMsg);
                    }
                }
            });
        });
    }
}
