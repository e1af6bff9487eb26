/*
 * Previews the first picture of the "image_select_list" extra with cancel and send buttons. Cancel
 * closes with no result; send closes with RESULT_OK and every extra the screen was started with.
 */
package com.selnotro.atwork.modules.image.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.AvatarLoader;

import java.util.List;

/**
 * Shows a picked picture ("image_select_list") before it is sent; sending answers RESULT_OK with
 * the same list.
 */
public class MediaPreviewActivity extends BaseActivity {

    /** Why the preview is shown: a picture being picked, or a photo just taken. */
    public enum PreviewMode {
        IMAGE_SELECT,
        CAMERA
    }

    /**
     * Stores the mode under the DATA_PREVIEW_MODE extra.
     */
    public static Intent getIntent(Context context, PreviewMode mode) {
        return new Intent(context, MediaPreviewActivity.class).putExtra("DATA_PREVIEW_MODE", mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        @SuppressWarnings("unchecked")
        List<FileItem> items = (List<FileItem>) getIntent().getSerializableExtra("image_select_list");
        // A missing or empty list leaves the image blank; when there are several items, only the
        // first is shown.
        if (items != null && !items.isEmpty()) {
            AvatarLoader.displayImage(items.get(0).filePath, (ImageView) findViewById(R.id.photo_preview_image), AvatarLoader.getDefaultOptions());
        }
        ((TextView) findViewById(R.id.photo_preview_retake)).setText(R.string.cancel);
        ((TextView) findViewById(R.id.photo_preview_ok)).setText(R.string.send);
        // Finishing without setResult leaves the result as RESULT_CANCELED.
        findViewById(R.id.photo_preview_retake).setOnClickListener(v -> finish());
        findViewById(R.id.photo_preview_ok).setOnClickListener(v -> {
            // The answer copies every extra of the starting intent, so the caller gets back the
            // same image_select_list it sent.
            setResult(Activity.RESULT_OK, new Intent().putExtras(getIntent()));
            finish();
        });
    }
}
