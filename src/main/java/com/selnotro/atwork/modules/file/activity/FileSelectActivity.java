/*
 * Hosts MediaSelectFragment in the media-select layout to pick files, and returns their paths. The
 * picked files live in selectedFileList, and refreshSelectStatus keeps the send button's label and
 * enabled state in step with its size. Tapping send copies each file's path into
 * DATA_SELECTED_FILES, answers RESULT_OK and finishes. Back finishes without setting a result, so
 * the caller gets RESULT_CANCELED.
 */
package com.selnotro.atwork.modules.file.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileCategory;
import com.selnotro.atwork.modules.image.select.MediaSelectFragment;
import com.selnotro.atwork.support.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picking the phone's pictures as files to send (MediaSelectFragment in file mode); sending
 * answers RESULT_OK with the picked files' paths (DATA_SELECTED_FILES).
 */
public class FileSelectActivity extends BaseActivity {

    public static final String DATA_SELECTED_FILES = "DATA_SELECTED_FILES";

    /** What the picked files are for. */
    public enum FileSelectMode {
        SEND
    }

    /**
     * Read on send and by refreshSelectStatus; after changing it, call refreshSelectStatus so the
     * button matches.
     */
    public List<FileCategory> selectedFileList = new ArrayList<>();

    private TextView mSendView;

    public static Intent getIntent(Context context) {
        return new Intent(context, FileSelectActivity.class);
    }

    /** Picking files to send; several may be picked. */
    public static Intent getIntent(Context context, FileSelectMode mode, boolean single) {
        return getIntent(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_select);
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.select_file_title);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        // The album switch is turned off in this screen.
        findViewById(R.id.media_select_album).setEnabled(false);
        mSendView = findViewById(R.id.media_select_send);
        mSendView.setOnClickListener(v -> {
            ArrayList<String> paths = new ArrayList<>();
            for (FileCategory file : selectedFileList) {
                paths.add(file.filePath);
            }
            // The paths follow the list's order.
            setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(DATA_SELECTED_FILES, paths));
            finish();
        });
        // After recreation the fragment manager restores the fragment under this tag, and adding
        // another would stack a second copy.
        if (getSupportFragmentManager().findFragmentByTag(MediaSelectFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.media_select_container, new MediaSelectFragment(), MediaSelectFragment.TAG).commit();
        }
        // With nothing picked yet, the button starts with the plain label and is disabled.
        refreshSelectStatus();
    }

    /** The send button shows the count picked. */
    public void refreshSelectStatus() {
        int count = selectedFileList.size();
        // With 3 files picked, the label is the send string followed by "(3)". With 0 it is the
        // send string alone, and the button is disabled by the next line.
        mSendView.setText(count == 0 ? getString(R.string.send) : getString(R.string.send) + "(" + count + ")");
        mSendView.setEnabled(count > 0);
    }
}
