/*
 * A grid cell inflated from component_media_select_item that shows the file's image loaded by
 * path, a video label for LocalFile items, and a check mark whose state the adapter sets.
 */
package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.file.LocalFile;
import com.selnotro.atwork.utils.AvatarLoader;

/**
 * A picture or video in the picking grid, with its check mark.
 */
public class MediaSelectItemView extends FrameLayout {

    private final ImageView mImageView;
    private final TextView mVideoLabel;
    private final TextView mCheckView;

    public MediaSelectItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.component_media_select_item, this);
        mImageView = findViewById(R.id.media_select_image);
        mVideoLabel = findViewById(R.id.media_select_video);
        mCheckView = findViewById(R.id.media_select_check);
    }

    public void setMedia(FileItem item) {
        AvatarLoader.displayImage(item.filePath, mImageView, AvatarLoader.getPlaceholderSize(R.mipmap.loading_chat_size));
        // Only a LocalFile shows the video label; any other FileItem hides it, which also clears
        // the label from a recycled cell.
        mVideoLabel.setVisibility(item instanceof LocalFile ? VISIBLE : GONE);
    }

    public void setChecked(boolean checked) {
        // The selected state drives the mark's look, and the text holds a check sign when checked
        // and nothing otherwise.
        mCheckView.setSelected(checked);
        mCheckView.setText(checked ? "\u2713" : "");
    }

    /** In single select mode the items have no check mark. */
    public void setCheckVisible(boolean visible) {
        mCheckView.setVisibility(visible ? VISIBLE : GONE);
    }
}
