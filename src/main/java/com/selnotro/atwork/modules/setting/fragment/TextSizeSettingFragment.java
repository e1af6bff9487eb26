/*
 * Lets the user pick a text size level on a sliding seek bar, with a live preview on three sample
 * text views. The level is read from HeadsetUtils when the view is created and changed by the seek
 * bar. It is written back only when Done is tapped, after which the main screen is refreshed and
 * restarted with FLAG_ACTIVITY_CLEAR_TOP. Once saving starts, the saving flag blocks further Done
 * taps and back navigation.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.seekbar.sliding.SlidingSeekBar;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.support.BaseFragment;

public class TextSizeSettingFragment extends BaseFragment {
    private Activity mActivity;
    /**
     * Set when Done is tapped and never cleared, so the screen ignores further Done and back
     * actions while it exits.
     */
    private boolean saving = false;

    private ImageView backIcon;
    private TextView titleText;
    private SlidingSeekBar seekBar;
    private TextView doneText;
    private TextView preview1;
    private TextView preview2;
    private TextView preview3;

    /**
     * Current level, 0 to 5, matching the sizes in applyPreviewTextSize; it comes from the seek
     * bar's left thumb index.
     */
    private int textSizeIndex;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_textsize_setting, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textSizeIndex = HeadsetUtils.getInstance().getTextSizeLevel(mActivity);
        applyPreviewTextSize();

        // Both thumbs go to the same index, so the range bar works as a single-value slider.
        seekBar.setThumbIndices(textSizeIndex, textSizeIndex);

        setListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews(View view) {
        backIcon = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleText = (TextView) view.findViewById(R.id.title_bar_common_title);
        titleText.setText(R.string.set_text_size);

        doneText = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        doneText.setText(getString(R.string.done));
        doneText.setVisibility(View.VISIBLE);

        preview1 = (TextView) view.findViewById(R.id.preview1);
        preview2 = (TextView) view.findViewById(R.id.preview2);
        preview3 = (TextView) view.findViewById(R.id.preview3);
        seekBar = (SlidingSeekBar) view.findViewById(R.id.textsize_setting_bar);
    }

    private void setListeners() {
        backIcon.setOnClickListener(v -> onBackPressed());
        doneText.setOnClickListener(v -> {
            // 当前在退出页面，忽略所有用户动作
            if (saving) {
                return;
            }
            saving = true;
            // The chosen level is saved before the main screen is refreshed and restarted.
            HeadsetUtils.getInstance().setTextSizeLevel(mActivity, textSizeIndex);

            MainActivity.refreshUi();

            // After 100 ms MainActivity is started with CLEAR_TOP, which closes the activities
            // above it, this one included, if it is already in the task.
            new Handler().postDelayed(() -> {
                Intent intent = MainActivity.newIntent(getActivity(), true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }, 100);

        });
        seekBar.setOnRangeBarChangeListener((bar, leftThumbIndex, rightThumbIndex) -> {
            // The new indices are passed back to the bar, and only the left index is kept as the
            // level.
            seekBar.setThumbIndices(leftThumbIndex, rightThumbIndex);
            textSizeIndex = leftThumbIndex;
            applyPreviewTextSize();
        });
    }


    private void applyPreviewTextSize() {
        // The update is delayed 100 ms and then run on the UI thread, so the previews change a
        // moment after the seek bar moves.
        new Handler().postDelayed(() -> mActivity.runOnUiThread(() -> {
            float textSize = 0;

            // Each level adds 2 sp to 12, so index 3 gives 18 sp. Any index outside 0 to 5 leaves
            // textSize at 0.
            switch (textSizeIndex) {
                case 0:
                    textSize = 12;
                    break;

                case 1:
                    textSize = 14;
                    break;

                case 2:
                    textSize = 16;
                    break;

                case 3:
                    textSize = 18;
                    break;

                case 4:
                    textSize = 20;
                    break;

                case 5:
                    textSize = 22;
                    break;

                default:
                    break;
            }

            preview1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            preview2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            preview3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        }), 100);
    }

    @Override
    protected boolean onBackPressed() {
        // While saving, back does nothing, which leaves the screen open until the delayed restart
        // runs.
        if (!saving) {
            finish();
        }
        return false;
    }
}
