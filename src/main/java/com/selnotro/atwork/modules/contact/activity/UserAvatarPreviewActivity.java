/*
 * Shows one avatar full screen on black in an ImageView built in code, loaded by AvatarLoader from
 * the string passed to getIntent; a tap on the image finishes the activity.
 */
package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.AvatarLoader;

/**
 * A user's avatar, large; a tap closes it.
 */
public class UserAvatarPreviewActivity extends BaseActivity {

    private static final String EXTRA_AVATAR = "EXTRA_AVATAR";

    /**
     * A static overload taking a context and an avatar; it does not replace Activity.getIntent(),
     * which onCreate calls with no arguments to read the launching intent.
     */
    public static Intent getIntent(Context context, String avatar) {
        Intent intent = new Intent(context, UserAvatarPreviewActivity.class);
        intent.putExtra(EXTRA_AVATAR, avatar);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        // FIT_CENTER scales the whole image into the view while keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> finish());
        setContentView(imageView);
        AvatarLoader.displayImage(getIntent().getStringExtra(EXTRA_AVATAR), imageView, AvatarLoader.buildOptions(R.mipmap.default_photo, -1));
    }
}
