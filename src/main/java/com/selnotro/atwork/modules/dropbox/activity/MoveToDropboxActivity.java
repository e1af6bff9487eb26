/*
 * Lists the root and the folders of one dropbox space so the user can pick where entries go, then
 * moves those entries through DropboxManager.moveFiles. onCreate loads the space's entries, and
 * showFolders turns them into parallel lists of Dropbox objects and display names. A tap maps its
 * position straight back to mFolders. The space, title and final action come from overridable
 * methods, which SaveToDropboxActivity replaces to save a copy into the user's own dropbox instead
 * of moving.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.dropbox.DropboxNetService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the folder of a dropbox space (or its root) that entries move into, and moves them there.
 */
public class MoveToDropboxActivity extends BaseActivity {

    protected static final String EXTRA_DOMAIN_ID = "DATA_DOMAIN_ID";
    protected static final String EXTRA_SOURCE_ID = "DATA_SOURCE_ID";
    protected static final String EXTRA_SOURCE_TYPE = "DATA_SOURCE_TYPE";
    protected static final String EXTRA_PARENT_ID = "DATA_PARENT_ID";
    protected static final String EXTRA_FILE_IDS = "DATA_FILE_IDS";

    /** The folders shown, the root (null) first. */
    protected final List<Dropbox> mFolders = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    /**
     * Starts the picker as a plain activity, not for a result; the lists refresh through
     * DropboxBaseActivity.refreshDropboxData when the move succeeds.
     */
    public static void start(Activity activity, String domainId, String sourceId, Dropbox.DropboxScope sourceType,
                             String parentId, ArrayList<String> fileIds) {
        activity.startActivity(new Intent(activity, MoveToDropboxActivity.class)
                .putExtra(EXTRA_DOMAIN_ID, domainId)
                .putExtra(EXTRA_SOURCE_ID, sourceId)
                .putExtra(EXTRA_SOURCE_TYPE, sourceType)
                .putExtra(EXTRA_PARENT_ID, parentId)
                .putStringArrayListExtra(EXTRA_FILE_IDS, fileIds));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_folder_select);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(getTitleRes());
        ListView listView = findViewById(R.id.dropbox_folder_list);
        // The adapter starts empty and showFolders fills it once the space's entries arrive, so
        // until then the list shows no rows, not even the root.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The null at index 0 stands for the root and becomes an empty folder id.
            Dropbox folder = mFolders.get(position);
            onFolderPicked(folder == null ? "" : folder.mFileId);
        });
        DropboxManager.getInstance().loadFiles(this, getSpaceScope(), getSpaceId(), new ApiCallback<DropboxNetService.DropboxListResult>() {
            @Override
            public void onSuccess(DropboxNetService.DropboxListResult result) {
                showFolders(result.mFiles);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorModule.Dropbox, errorCode, errorMsg);
            }
        });
    }

    /**
     * Hooks for subclasses: the title, and the scope and id of the space whose folders are listed;
     * by default the scope and id come from the intent.
     */
    protected int getTitleRes() {
        return R.string.move;
    }

    protected Dropbox.DropboxScope getSpaceScope() {
        return (Dropbox.DropboxScope) getIntent().getSerializableExtra(EXTRA_SOURCE_TYPE);
    }

    protected String getSpaceId() {
        return getIntent().getStringExtra(EXTRA_SOURCE_ID);
    }

    /** The root, then the space's folders, but not the entries that move. */
    private void showFolders(List<Dropbox> entries) {
        // Entries being moved are left out so a folder cannot be picked as its own destination.
        // For example, moving [f2] with entries dir f1, dir f2 and file f3 gives the rows root and
        // f1. A null id list leaves nothing out.
        List<String> moving = getIntent().getStringArrayListExtra(EXTRA_FILE_IDS);
        mFolders.clear();
        // mFolders and names are built in step, so a row's position indexes the same folder in
        // both.
        mFolders.add(null);
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.dropbox_root_folder));
        for (Dropbox dropbox : entries) {
            if (dropbox.isDir && (moving == null || !moving.contains(dropbox.mFileId))) {
                mFolders.add(dropbox);
                names.add(dropbox.mFileName);
            }
        }
        mAdapter.clear();
        mAdapter.addAll(names);
    }

    /** Moves the entries into the folder (empty: the root). */
    protected void onFolderPicked(String folderId) {
        // The entry ids are read again from the intent. On success the lists reload and the picker
        // closes; on failure it stays open for another pick.
        DropboxManager.getInstance().moveFiles(this, getIntent().getStringArrayListExtra(EXTRA_FILE_IDS), folderId,
                new ApiCallback<List<Dropbox>>() {
                    @Override
                    public void onSuccess(List<Dropbox> moved) {
                        ToastUtil.showToast(R.string.dropbox_moved);
                        DropboxBaseActivity.refreshDropboxData();
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // This code gets the move-specific no-right toast; the rest go to
                        // ErrorHandler.
                        if (errorCode == 204003) {
                            ToastUtil.showToast(R.string.no_right_move_file);
                        } else {
                            ErrorHandler.handleError(ErrorHandler.ErrorModule.Dropbox, errorCode, errorMsg);
                        }
                    }
                });
    }
}
