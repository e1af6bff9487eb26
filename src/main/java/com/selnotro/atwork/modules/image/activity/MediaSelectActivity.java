/*
 * Hosts the album grid fragment, an album chooser and a send button, and keeps the picks in
 * selectedMediaList. Sending returns a copy of the picks along with whether full mode was
 * requested; a preview result or selectAndReturn returns a single item instead. The send button's
 * label and enabled state follow the list only when refreshSelectStatus is called after the list
 * changes.
 */
package com.selnotro.atwork.modules.image.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.infrastructure.config.ImageConfig;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.file.MediaFolder;
import com.selnotro.atwork.infrastructure.model.file.MediaType;
import com.selnotro.atwork.modules.image.listener.MediaSelectListener;
import com.selnotro.atwork.modules.image.select.MediaSelectFragment;
import com.selnotro.atwork.support.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picking pictures and videos of the phone's albums (MediaSelectFragment); sending answers
 * RESULT_OK with the picked ones (DATA_SELECTED_MEDIA, a list of FileItem; a LocalFile is a video).
 */
public class MediaSelectActivity extends BaseActivity implements MediaSelectListener {

    /**
     * Key of the result list; the value is an ArrayList of FileItem, so it travels as a
     * Serializable.
     */
    public static final String DATA_SELECTED_MEDIA = "DATA_SELECTED_MEDIA";

    public List<FileItem> selectedMediaList = new ArrayList<>();
    public boolean singleSelect;
    public boolean directReturn;
    public ChooseImagesRequest chooseImagesRequest;
    public boolean allowFullMode;
    public List<MediaType> mediaTypes = new ArrayList<>(Arrays.asList(MediaType.IMAGE, MediaType.VIDEO));

    private MediaSelectFragment mFragment;
    private TextView mSendView;
    private TextView mAlbumView;
    /**
     * Empty until onAlbumsLoaded; showAlbums lists the names in this order, so a dialog index is
     * also an album index.
     */
    private List<MediaFolder> mAlbums = new ArrayList<>();

    /** Picking pictures and videos. */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, MediaSelectActivity.class);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_select);
        // Null when the extra is absent, which makes isSelectFullMode false.
        chooseImagesRequest = getIntent().getParcelableExtra("data_choose_image_request");
        allowFullMode = getIntent().getBooleanExtra("DATA_OPEN_FULL_MODE_SELECT", false);
        if ("image/*".equals(getIntent().getType())) {
            mediaTypes.remove(MediaType.VIDEO);
        }
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.select_media_title);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        mSendView = findViewById(R.id.media_select_send);
        mSendView.setOnClickListener(v -> finishWithSelected());
        mAlbumView = findViewById(R.id.media_select_album);
        mAlbumView.setOnClickListener(v -> showAlbums());
        // After a recreation, the fragment manager already holds the fragment under its tag;
        // reusing it avoids adding a second copy.
        mFragment = (MediaSelectFragment) getSupportFragmentManager().findFragmentByTag(MediaSelectFragment.TAG);
        if (mFragment == null) {
            mFragment = new MediaSelectFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.media_select_container, mFragment, MediaSelectFragment.TAG).commit();
        }
        // Sets the initial button state: with no picks, it shows the plain send text and is
        // disabled.
        refreshSelectStatus();
    }

    @Override
    public void onAlbumsLoaded(List<MediaFolder> albums) {
        mAlbums = albums;
        // An empty list keeps the current label; otherwise the label shows the first album's name.
        if (!albums.isEmpty()) {
            mAlbumView.setText(albums.get(0).name);
        }
    }

    private void showAlbums() {
        // With no albums loaded yet, the dialog has no items.
        String[] names = new String[mAlbums.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mAlbums.get(i).name;
        }
        new AlertDialog.Builder(this).setItems(names, (dialog, which) -> {
            // The fragment is told the chosen index, and the label takes the chosen name.
            mFragment.selectAlbum(which);
            mAlbumView.setText(names[which]);
        }).show();
    }

    /** The send button shows the count picked; with none it does nothing. */
    public void refreshSelectStatus() {
        int count = selectedMediaList.size();
        // For example, 3 picks give the send text followed by "(3)", while 0 picks give the send
        // text alone and a disabled button.
        mSendView.setText(count == 0 ? getString(R.string.send) : getString(R.string.send) + "(" + count + ")");
        mSendView.setEnabled(count > 0);
    }

    private void finishWithSelected() {
        // Nothing is returned while nothing is picked; selectAndReturn has already added its item
        // by the time it calls this.
        if (selectedMediaList.isEmpty()) {
            return;
        }
        // The picks are copied into an ArrayList, which is Serializable, and the full mode flag is
        // sent with them.
        setResult(Activity.RESULT_OK, new Intent().putExtra(DATA_SELECTED_MEDIA, (Serializable) new ArrayList<>(selectedMediaList))
                .putExtra("DATA_SELECT_FULL_MODE", isSelectFullMode()));
        finish();
    }

    /** Picks the one item and answers at once. */
    public void selectAndReturn(FileItem item) {
        // Earlier picks are dropped, so exactly one item is returned.
        selectedMediaList.clear();
        selectedMediaList.add(item);
        finishWithSelected();
    }

    public boolean isSelectFullMode() {
        // True only when a request came with the intent and that request asks for full mode.
        return chooseImagesRequest != null && chooseImagesRequest.isFullMode();
    }

    public boolean isOpenFullModeSelect() {
        return allowFullMode;
    }

    public boolean isSelectImageWithEdit() {
        return false;
    }

    public boolean isOverFullImageSize(long size) {
        // The comparison is strict: a size equal to MAX_FULL_IMG_SIZE is not over.
        return ImageConfig.MAX_FULL_IMG_SIZE < size;
    }

    /** The preview (opened in single or full mode) answers whether to send what it shows. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 with RESULT_OK and non-null data is handled here; any other
        // result goes to the base class alone.
        if (10001 == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            @SuppressWarnings("unchecked")
            List<FileItem> previewed = (List<FileItem>) data.getSerializableExtra("image_select_list");
            if (previewed != null && !previewed.isEmpty()) {
                selectAndReturn(previewed.get(0));
            }
        }
    }
}
