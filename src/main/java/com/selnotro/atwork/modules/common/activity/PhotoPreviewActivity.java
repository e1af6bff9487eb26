/*
 * Shows the image file at the path given in the intent and lets the user keep or reject it. The
 * result is set before finish: keeping returns RESULT_OK with the same path under DATA_IMAGE_PATH,
 * and retaking returns RESULT_CANCELED with no data.
 */
package com.selnotro.atwork.modules.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.support.BaseActivity;

/**
 * Shows a photo just taken: keeping it answers RESULT_OK with its path, retaking cancels.
 */
public class PhotoPreviewActivity extends BaseActivity {

    public static final String DATA_IMAGE_PATH = "DATA_IMAGE_PATH";

    public static Intent createIntent(Context context, String path) {
        return new Intent(context, PhotoPreviewActivity.class).putExtra(DATA_IMAGE_PATH, path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        // Both click handlers capture this path, so the result carries exactly the path that was
        // shown.
        String path = getIntent().getStringExtra(DATA_IMAGE_PATH);
        ((ImageView) findViewById(R.id.photo_preview_image)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.photo_preview_retake).setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.photo_preview_ok).setOnClickListener(v -> {
            setResult(Activity.RESULT_OK, new Intent().putExtra(DATA_IMAGE_PATH, path));
            finish();
        });
    }
}
