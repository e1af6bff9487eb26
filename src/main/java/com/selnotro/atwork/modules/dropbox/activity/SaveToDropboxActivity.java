package com.selnotro.atwork.modules.dropbox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.dropbox.DropboxNetService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * Picks a folder of the user's own dropbox (or its root) and saves a copy of a file there.
 */
public class SaveToDropboxActivity extends MoveToDropboxActivity {

    private static final String EXTRA_DROPBOX = "DATA_DROPBOX";

    /** Saves the dropbox file, or a chat message's file; the message itself is not used here. */
    public static Intent createIntent(Context context, Dropbox dropbox, ChatMessage message) {
        // No file-id list is passed, so showFolders offers every folder of the user's space.
        return new Intent(context, SaveToDropboxActivity.class).putExtra(EXTRA_DROPBOX, dropbox);
    }

    @Override
    protected int getTitleRes() {
        return R.string.save_to_dropbox;
    }

    @Override
    protected Dropbox.DropboxScope getSpaceScope() {
        // The target is always the signed-in user's own space, whatever the caller's space was.
        return Dropbox.DropboxScope.User;
    }

    @Override
    protected String getSpaceId() {
        return AccountManager.getInstance().getLoginUserId(this);
    }

    @Override
    protected void onFolderPicked(String folderId) {
        // The file is read from the intent only once a folder is picked.
        Dropbox dropbox = getIntent().getParcelableExtra(EXTRA_DROPBOX);
        ApiCallback<Dropbox> callback = new ApiCallback<Dropbox>() {
            @Override
            public void onSuccess(Dropbox copy) {
                ToastUtil.showToast(R.string.dropbox_saved);
                DropboxBaseActivity.refreshDropboxData();
                // The result carries no data; the caller learns only that the save succeeded.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure the page stays open for another try.
                ErrorHandler.handleError(ErrorHandler.ErrorModule.Dropbox, errorCode, errorMsg);
            }
        };
        // A chat's file is no dropbox file yet: its media is filed into the folder.
        if (dropbox.mFileId == null) {
            DropboxNetService.getInstance().addFile(this, getSpaceScope(), getSpaceId(), folderId, dropbox.mFileName, dropbox.mExtension, dropbox.mMediaId, callback);
        } else {
            // An existing dropbox file is copied by its id. Scope and space id are not passed;
            // only the target folder is.
            DropboxNetService.getInstance().copyToMine(this, dropbox.mFileId, folderId, callback);
        }
    }
}
