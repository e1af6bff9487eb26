/*
 * Shows three notification switches, for notices, voice and shake, backed by HeadsetUtils. setup
 * registers click handlers, and loadSettings fills the switches from stored values. Each handler
 * toggles its own switch and then persists the new checked state. Turning notices off hides the
 * voice and shake rows, disables and unchecks their switches, and stores false for both.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.support.BaseFragment;

public class PushSettingFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "i";

    private ImageView backButton;

    private TextView mTvTitle;

    private WorkplusSwitchCompat noticeSwitch;

    private WorkplusSwitchCompat voiceSwitch;

    private WorkplusSwitchCompat shakeSwitch;

    private RelativeLayout shakeContainer;

    private RelativeLayout voiceContainer;

    private View shakeLine;

    private View voiceLine;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_message_push_setting, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Handlers are registered first, then loadSettings sets the title and switch states.
        setup();
        loadSettings();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initViews(View rootView) {
        backButton = rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = rootView.findViewById(R.id.title_bar_common_title);
        noticeSwitch = rootView.findViewById(R.id.push_setting_notice_switch_btn);
        voiceSwitch = rootView.findViewById(R.id.push_setting_voice_switch_btn);
        shakeSwitch = rootView.findViewById(R.id.push_setting_shake_switch_btn);
        shakeContainer = rootView.findViewById(R.id.activity_push_setting_shake_container);
        voiceContainer = rootView.findViewById(R.id.activity_push_setting_voice_container);
        shakeLine = rootView.findViewById(R.id.line_shake);
        voiceLine = rootView.findViewById(R.id.line_voice);
    }

    private void setup() {
        backButton.setOnClickListener(this);
        noticeSwitch.setOnClickNotPerformToggle(() -> {
            // The switch does not toggle itself on click, so it is toggled here and isChecked then
            // reads the new state that is persisted.
            noticeSwitch.toggle();
            // Sub-options are updated before the notice flag is stored; turning notices off
            // therefore writes false for voice and shake first.
            updateSubOptions(noticeSwitch.isChecked());
            HeadsetUtils.getInstance().setNoticeEnabled(getActivity(), noticeSwitch.isChecked());
        });

        voiceSwitch.setOnClickNotPerformToggle(() -> {
            voiceSwitch.toggle();
            HeadsetUtils.getInstance().setVoiceEnabled(getActivity(), voiceSwitch.isChecked());
        });

        shakeSwitch.setOnClickNotPerformToggle(() -> {
            shakeSwitch.toggle();
            HeadsetUtils.getInstance().setShakeEnabled(getActivity(), shakeSwitch.isChecked());
        });
    }

    private void loadSettings() {
        mTvTitle.setText(getString(R.string.push_message_setting));
        boolean isNoticeOpen = HeadsetUtils.getInstance().isNoticeEnabled(getActivity());

        boolean isVoiceOpen = HeadsetUtils.getInstance().isVoiceEnabled(getActivity());
        boolean isShakeOpen = HeadsetUtils.getInstance().isShakeEnabled(getActivity());
        // Switches are only ever set to checked here, so a stored false leaves a switch in
        // whatever state the layout gives it.
        if (isNoticeOpen) {
            noticeSwitch.setChecked(true);
        }

        if (isShakeOpen) {
            shakeSwitch.setChecked(true);
        }

        if (isVoiceOpen) {
            voiceSwitch.setChecked(true);
        }
        // Runs with the loaded notice value: if notices are stored off, voice and shake are also
        // written false even when stored true.
        updateSubOptions(isNoticeOpen);
    }

    private void updateSubOptions(boolean isNoticeOpen) {
        // Notices on only shows and enables the rows. It does not recheck voice or shake, so after
        // off then on both stay unchecked until tapped.
        if (isNoticeOpen) {
            shakeContainer.setVisibility(View.VISIBLE);
            voiceContainer.setVisibility(View.VISIBLE);
            voiceLine.setVisibility(View.VISIBLE);
            voiceSwitch.setEnabled(true);
            shakeSwitch.setEnabled(true);
        } else {
            shakeContainer.setVisibility(View.GONE);
            voiceContainer.setVisibility(View.GONE);
            voiceLine.setVisibility(View.GONE);
            voiceSwitch.setEnabled(false);
            voiceSwitch.setChecked(false);
            shakeSwitch.setEnabled(false);
            shakeSwitch.setChecked(false);
            // Persisting false here keeps storage matching the unchecked switches above.
            HeadsetUtils.getInstance().setShakeEnabled(getActivity(), false);
            HeadsetUtils.getInstance().setVoiceEnabled(getActivity(), false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_common_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Back closes the host, the same as the title-bar back button.
        finish();
        return false;
    }
}
