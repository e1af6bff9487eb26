/*
 * Shows the settings screen: a title bar, a list of setting names from a string array and a logout
 * button. A tap on a list row is routed by comparing the row text with localized strings and
 * starts the matching settings activity. The back icon and the back key finish the screen. Logout
 * first asks to leave any running voice meeting. After a short delay it clears user data, opens a
 * login screen, returns RESULT_OK and closes the IM socket connection.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.common.adapter.StringListAdapter;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeManagerActivity;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.modules.setting.activity.LanguageSettingActivity;
import com.selnotro.atwork.modules.setting.activity.MessagePushSettingActivity;
import com.selnotro.atwork.modules.setting.activity.TextSizeSettingActivity;
import com.selnotro.atwork.modules.voip.util.VoipHelper;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.support.BaseFragment;

public class SettingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "m";

    private TextView mTvTitle;

    private String[] settingItems;
    private TypedArray itemIcons;
    private StringListAdapter adapter;

    private ListView settingList;
    private ImageView backIcon;
    private TextView logoutText;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setup and initData use the views assigned in initViews, so they must run after the
        // layout is inflated and those fields are set.
        setup();
        initData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    protected void initViews(View view) {
        backIcon = (ImageView) view.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        settingList = (ListView) view.findViewById(R.id.setting_list);
        settingList.setDivider(null);
        logoutText = (TextView) view.findViewById(R.id.setting_logout_tv);
    }

    private void setup() {
        backIcon.setOnClickListener(this);
        settingList.setOnItemClickListener(this);
        logoutText.setOnClickListener(this);
    }

    private void initData() {
        mTvTitle.setText(getString(R.string.setting));

        settingItems = this.getResources().getStringArray(R.array.setting_array);
        // No icon array is passed, so the adapter gets only the row strings.
        itemIcons = null;
        adapter = new StringListAdapter(mActivity, settingItems, itemIcons);
        settingList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_common_back:
                finish();
                break;
            case R.id.setting_logout_tv:
                // The leave request is sent first, while the logged-in user's handle is still
                // there; user data is cleared only later, inside doLogout's delayed task.
                leaveVoip();
                doLogout();
                break;
        }
    }

    private void doLogout() {
        // Runs 100 ms later on the Looper of the calling thread, which is the UI thread for a
        // click. Closing the IM socket comes last, after this screen has been told to finish.
        new Handler().postDelayed(() -> {
            AtworkApplication.clearUserData();

            // AppConfig.useLoginActivity chooses between the general login screen and the account
            // login screen.
            if (AppConfig.useLoginActivity) {
                mActivity.startActivity(LoginActivity.newIntent(getActivity(), true));
            } else {
                mActivity.startActivity(LoginWithAccountActivity.newIntent(getActivity()));
            }

            mActivity.setResult(Activity.RESULT_OK);
            finish();
            ImSocketService.closeConnection();
        }, 100);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Matching is by text and ignores case, so each entry in the setting array must equal one
        // of these strings in the current language. Rows that match none of them do nothing.
        String itemStr = (String) parent.getItemAtPosition(position);

        if (getString(R.string.push_message_setting).equalsIgnoreCase(itemStr)) {
            startActivity(MessagePushSettingActivity.newIntent(mActivity));
        } else if (getString(R.string.change_password).equalsIgnoreCase(itemStr)) {

            // Changing the password opens either a web page at the configured URL, with sharing
            // turned off, or the native change-password screen.
            if (AppConfig.isChangePasswordByWeb()) {
                WebViewControlAction action = WebViewControlAction.newAction()
                        .setUrl(AppConfig.changePasswordUrl)
                        .setNeedShare(false);

                startActivity(WebViewActivity.newIntent(mActivity, action));
            } else {
                startActivity(ChangePasswordActivity.newIntent(mActivity));
            }


        } else if (getString(R.string.gesture_password_manager).equalsIgnoreCase(itemStr)) {
            startActivity(GestureCodeManagerActivity.newIntent(mActivity));
        } else if (getString(R.string.language_setting).equalsIgnoreCase(itemStr)) {
            startActivity(LanguageSettingActivity.newIntent(mActivity));
        } else if (getString(R.string.text_size).equalsIgnoreCase(itemStr)) {
            startActivity(TextSizeSettingActivity.newIntent(mActivity));
        }
    }


    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }


    public void leaveVoip() {
        // 离开会议
        if (VoipHelper.isInMeeting()) {
            MeetingManager.removeMember(getActivity(), null, null,
                    (MeetingManager.getInstance().getVoipService().getMeetingId()), AtworkApplication.getLoginUserHandleInfo(mActivity), new MeetingManager.SuccessCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtil.e("VOIP", "leave success");
                        }

                        @Override
                        public void onFailure(int code, String message) {
                        }
                    });
        }
    }
}
