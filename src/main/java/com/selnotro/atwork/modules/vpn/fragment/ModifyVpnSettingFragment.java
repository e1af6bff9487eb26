/*
 * Edits the saved username and password for one VPN route. The route arrives as a parcelable
 * argument. After the view is created, listeners are bound first, and then loadSettings fills the
 * route fields, aligns the label column and loads the stored credentials, keyed by user id and
 * route id, but only when VPN is enabled for the logged-in user. Text watchers on both credential
 * fields drive the clear buttons and whether save is enabled. Save writes the credential back
 * through CredentialManager, asks VpnManager to refresh, and closes the screen.
 */
package com.selnotro.atwork.modules.vpn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppConfigManager;
import com.selnotro.atwork.infrastructure.storage.CredentialManager;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;

public class ModifyVpnSettingFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Argument key under which the VpnSettings parcelable is read;
     * ModifyVpnSettingActivity.createIntent uses the same key for its extra.
     */
    public static final String DATA_VPN_SETTING = "DATA_VPN_SETTING";


    private static final String TAG = "a";

    private ImageView backButton;
    private TextView saveButton;
    private TextView titleText;

    private EditText routeTypeInput;
    private EditText routeNameInput;

    private EditText hostInput;
    private EditText portInput;

    private EditText usernameInput;
    private ImageView usernameClearButton;
    private EditText passwordInput;
    private ImageView passwordClearButton;

    private TextView typeLabel;
    private TextView routeNameLabel;
    private TextView addressLabel;
    private TextView portLabel;
    private TextView accountLabel;
    private TextView passwordLabel;


    /**
     * The route being edited, set in loadSettings; its mId keys the credential both on load and on
     * save.
     */
    private VpnSettings vpnSettings;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the keyboard helpers and VpnManager.refreshVpn, which take the activity.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modify_vpn_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached before loadSettings so that filling the username and password
        // fields runs the watchers, which set the clear buttons and the save button from the
        // loaded text.
        bindListeners();
        loadSettings();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void initViews(View view) {
        typeLabel = view.findViewById(R.id.tv_vpn_type);
        routeNameLabel = view.findViewById(R.id.tv_vpn_route_name);
        addressLabel = view.findViewById(R.id.tv_vpn_addr);
        portLabel = view.findViewById(R.id.tv_vpn_port);
        accountLabel = view.findViewById(R.id.tv_vpn_account);
        passwordLabel = view.findViewById(R.id.tv_vpn_password);

        routeTypeInput = view.findViewById(R.id.et_vpn_route_type);
        routeNameInput = view.findViewById(R.id.et_vpn_route_name);
        hostInput = view.findViewById(R.id.modify_vpn_host_edit);
        portInput = view.findViewById(R.id.modify_vpn_port_edit);
        usernameInput = view.findViewById(R.id.modify_vpn_username_edit);
        passwordInput = (EditText) view.findViewById(R.id.modify_vpn_password_edit);
        usernameClearButton = (ImageView) view.findViewById(R.id.modify_vpn_username_cancelBtn);
        passwordClearButton = (ImageView) view.findViewById(R.id.modify_vpn_password_cancelBtn);
        saveButton = view.findViewById(R.id.title_bar_common_right_text);
        backButton = view.findViewById(R.id.title_bar_common_back);
        titleText = view.findViewById(R.id.title_bar_common_title);
    }

    private void bindListeners() {
        passwordClearButton.setOnClickListener(this);
        usernameClearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Each watcher passes its own field's new text. Because both fields share the save button,
        // its state follows whichever field changed last.
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton(s, usernameClearButton);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton(s, passwordClearButton);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Empty text hides this field's clear button and greys out and disables save; any text shows
     * the button and enables save. Example: with username "a" typed, clearing the password still
     * disables save even though the username is filled.
     */
    private void updateClearButton(CharSequence editText, ImageView clearButton) {
        if (TextUtils.isEmpty(editText)) {
            saveButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
            clearButton.setVisibility(View.GONE);
            saveButton.setEnabled(false);
        } else {
            saveButton.setTextColor(getResources().getColor(R.color.common_item_black));
            clearButton.setVisibility(View.VISIBLE);
            saveButton.setEnabled(true);
        }
    }

    private void loadSettings() {

        // Without arguments or a setting there is nothing to edit, so the screen closes at once.
        if (getArguments() == null) {
            finish();
            return;
        }

        vpnSettings = getArguments().getParcelable(DATA_VPN_SETTING);

        if (vpnSettings == null) {
            finish();
            return;
        }

        // Runs before the fields are filled, since it depends only on the label texts.
        alignLabelWidths();

        routeNameInput.setText(vpnSettings.mName);


        // Only the two known types get a display name; any other type leaves the type field as the
        // layout set it.
        if (vpnSettings.mType.equalsIgnoreCase(VpnType.OPENVPN.toString())) {
            routeTypeInput.setText(R.string.vpn_openvpn_type_label);
        } else if (vpnSettings.mType.equalsIgnoreCase(VpnType.SANGFOR.toString())) {
            routeTypeInput.setText(R.string.vpn_sxfvpn_type_label);
        }


        hostInput.setText(vpnSettings.mHost);
        // Concatenation turns the port into text, e.g. 443 becomes "443".
        portInput.setText(vpnSettings.mPort + "");

        titleText.setText(getString(R.string.vpn_route_setting));

        saveButton.setText(this.getString(R.string.save));
        saveButton.setVisibility(View.VISIBLE);

        // When VPN is off for the logged-in user the method stops here: no credentials are read,
        // the credential fields stay as laid out, and the keyboard is not shown.
        if (!AppConfigManager.getInstance().isVpnEnabled(AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext))) {
            return;
        }

        String username = "";
        String password = "";

        String userId = AccountManager.getInstance().getLoginUserId(getActivity());
        // Credentials are stored per logged-in user and per route id; with none saved, both fields
        // get empty strings.
        CredentialManager.Credential credential = CredentialManager.getInstance().getCredential(getActivity(), userId, vpnSettings.mId);
        if (credential != null) {
            username = credential.mUsername;
            password = credential.mPassword;
        }

        usernameInput.setText(username);
        if (!StringUtils.isEmpty(username)) {
            // Puts the cursor after the last character so typing appends to the stored name.
            usernameInput.setSelection(username.length());
        }

        passwordInput.setText(password);


        // Shows the keyboard on the username field 200 ms after the fields are filled, posted on a
        // Handler for the current thread.
        new Handler().postDelayed(() -> KeyboardUtils.showKeyboard(mActivity, usernameInput), 200);
    }

    /**
     * Gives all six labels one width so the input column lines up. It starts from 90dp, raises the
     * width to any label whose measured width is larger, then applies the result to each label.
     * Example: if the widest label text measures 100dp, its measured width is 110dp, so every
     * label becomes 110dp; if every text is under 80dp, all labels stay at 90dp.
     */
    private void alignLabelWidths() {
        int maxLabelWidth = DensityUtils.dip2px(AtworkApplication.appContext, 90);

        if (maxLabelWidth < measureLabelWidth(typeLabel)) {
            maxLabelWidth = measureLabelWidth(typeLabel);
        }
        if (maxLabelWidth < measureLabelWidth(routeNameLabel)) {
            maxLabelWidth = measureLabelWidth(routeNameLabel);
        }
        if (maxLabelWidth < measureLabelWidth(addressLabel)) {
            maxLabelWidth = measureLabelWidth(addressLabel);
        }
        if (maxLabelWidth < measureLabelWidth(portLabel)) {
            maxLabelWidth = measureLabelWidth(portLabel);
        }
        if (maxLabelWidth < measureLabelWidth(accountLabel)) {
            maxLabelWidth = measureLabelWidth(accountLabel);
        }
        if (maxLabelWidth < measureLabelWidth(passwordLabel)) {
            maxLabelWidth = measureLabelWidth(passwordLabel);
        }

        ViewUtils.setWidth(typeLabel, maxLabelWidth);
        ViewUtils.setWidth(routeNameLabel, maxLabelWidth);
        ViewUtils.setWidth(addressLabel, maxLabelWidth);
        ViewUtils.setWidth(portLabel, maxLabelWidth);
        ViewUtils.setWidth(accountLabel, maxLabelWidth);
        ViewUtils.setWidth(passwordLabel, maxLabelWidth);
    }

    /**
     * Text width plus 10dp of padding, in pixels.
     */
    private int measureLabelWidth(TextView textView) {
        return ViewUtils.getTextWidth(textView) + DensityUtils.dip2px(AtworkApplication.appContext, 10);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Focus moves to the field before it is cleared; the empty text then runs the watcher,
            // which hides the clear button and disables save.
            case R.id.modify_vpn_password_cancelBtn:
                passwordInput.requestFocus();
                passwordInput.setText("");
                break;

            case R.id.modify_vpn_username_cancelBtn:
                usernameInput.requestFocus();
                usernameInput.setText("");
                break;

            case R.id.title_bar_common_back:
                KeyboardUtils.hideKeyboard(mActivity);
                finish();
                break;

            case R.id.title_bar_common_right_text:

                // Ignores the click while the last edited field is empty.
                if (!saveButton.isEnabled()) {
                    return;
                }

                KeyboardUtils.hideKeyboard(mActivity);

                // Both fields are saved exactly as typed, so the field not edited last may be
                // stored empty.
                CredentialManager.Credential credential = CredentialManager.Credential.newInstance()
                        .setUsername(usernameInput.getText().toString())
                        .setPassword(passwordInput.getText().toString());

                String userId = AccountManager.getInstance().getLoginUserId(getActivity());
                CredentialManager.getInstance().saveCredential(getActivity(), userId, vpnSettings.mId, credential);

                // The refresh is requested only after saveCredential returns.
                VpnManager.refreshVpn(mActivity);

                finish();

                // The toast takes a resource id and is shown after finish is called.
                ToastUtil.showToast(R.string.vpn_save_success);

                break;
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Same as the title-bar back button: the keyboard is hidden before the screen closes.
        KeyboardUtils.hideKeyboard(mActivity);
        finish();
        return false;
    }
}
