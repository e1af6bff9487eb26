package com.selnotro.atwork.support;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.infrastructure.utils.ImageLoader;
import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtil;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;

/**
 * Base of the app's activities. Each shows the saved language, and its sp text follows the saved
 * text size level. While the gesture code lock waits for the user (ImageLoader.needVerify), the
 * screen that comes up shows the lock screen over itself.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Font scales of the text size levels 0 to 5: the text size screen previews level n at
     * 12 + 2n sp, so level n scales the standard 14 sp by (12 + 2n) / 14.
     */
    private static final float[] FONT_SCALES = {12f / 14, 1f, 16f / 14, 18f / 14, 20f / 14, 22f / 14};

    @Override
    protected void attachBaseContext(Context newBase) {
        // The override has to be applied here, before the resources are first used;
        // applyOverrideConfiguration throws once they have been.
        super.attachBaseContext(newBase);
        // Only the fields set here override the system's configuration.
        Configuration override = new Configuration();
        override.setLocale(LocaleUtil.getLocale(newBase));
        if (followsTextSizeLevel()) {
            // Multiplies the system's own scale, so the user's accessibility size still counts. At
            // a system scale of 1.15, level 3 gives 1.15 × 18/14 ≈ 1.48.
            float systemScale = newBase.getResources().getConfiguration().fontScale;
            override.fontScale = systemScale * fontScaleOf(HeadsetUtils.getInstance().getTextSizeLevel(newBase));
        }
        applyOverrideConfiguration(override);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock screen is left out, so it does not start another copy of itself each time it
        // resumes.
        if (ImageLoader.needVerify && !(this instanceof GestureCodeLockActivity)) {
            startActivity(GestureCodeLockActivity.newIntent(this, null, 0));
        }
    }

    /** The answers to permission requests go to the PermissionManager. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The super call still hands the results of fragment requests to the fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Whether the screen's sp text follows the saved text size level. */
    protected boolean followsTextSizeLevel() {
        return true;
    }

    private static float fontScaleOf(int textSizeLevel) {
        // An unknown level, such as one from an older or broken setting, keeps the system's scale.
        if (textSizeLevel < 0 || textSizeLevel >= FONT_SCALES.length) {
            return 1f;
        }
        return FONT_SCALES[textSizeLevel];
    }
}
