/*
 * Shows one labelled field of a contact's personal info as a key/value row, with optional actions
 * for the value. setInfoData fills the label and value and turns DATE values from epoch
 * milliseconds into a formatted date. The setMobileInfo, setInfoWithoutSms and setEmailInfo
 * methods then bind what taps do. Phone-like values, on tap, ask for the CALL_PHONE permission and
 * then confirm before dialing. Email values open a mail app on tap. Every one of these three shows
 * a copy button that puts the value on the clipboard.
 */
package com.selnotro.atwork.modules.contact.component;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.dialog.DialogListeners;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.PersonalInfoType;
import com.selnotro.atwork.infrastructure.utils.TimeUtil;
import com.selnotro.atwork.utils.AppLauncher;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.KeyboardUtils;

public class ContactInfoItemView extends LinearLayout {

    private TextView keyView;

    private TextView valueView;

    private TextView sendSmsView;

    private TextView copyView;

    public ContactInfoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ContactInfoItemView(Context context) {
        super(context);
        initView(context);
    }

    public ContactInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_contact_info, this);

        keyView = view.findViewById(R.id.contact_info_key);
        valueView = view.findViewById(R.id.contact_info_value);
        sendSmsView = view.findViewById(R.id.send_sms_to);
        copyView = view.findViewById(R.id.copy);
    }

    /**
     * The label comes from KeyboardUtils for the info type; for DATE types value must be a decimal
     * millisecond string, because Long.valueOf parses it.
     */
    public void setInfoData(PersonalInfoType personalInfoType, String value) {
        String realValue = value;

        if (Employee.InfoType.DATE.equalsIgnoreCase(personalInfoType.type)) {
            realValue = TimeUtil.getStringForMillis(Long.valueOf(value), TimeUtil.getDateFormat(AtworkApplication.appContext));
        }

        String key = KeyboardUtils.getInfoTypeLabel(personalInfoType);

        keyView.setText(key);
        valueView.setText(realValue);
    }

    /**
     * Same as the overload above, except the caller supplies the label text.
     */
    public void setInfoData(PersonalInfoType personalInfoType, String key, String value) {
        String realValue = value;
        if (Employee.InfoType.DATE.equalsIgnoreCase(personalInfoType.type)) {
            realValue = TimeUtil.getStringForMillis(Long.valueOf(value), TimeUtil.getDateFormat(AtworkApplication.appContext));
        }

        valueView.setText(realValue);
        keyView.setText(key);

    }

    /**
     * Colours the value as a link, binds tap-to-call, shows the SMS button and binds copy, all for
     * the same number.
     */
    public void setMobileInfo(Fragment fragment, final String mobile) {

        valueView.setTextColor(com.selnotro.skin.helper.SkinHelper.getPrimaryColor());
        bindCallAction(fragment, mobile);

        sendSmsView.setVisibility(VISIBLE);
        sendSmsView.setOnClickListener(v -> {
            // An empty number shows a toast at tap time and does not launch SMS.
            if (TextUtils.isEmpty(mobile)) {
                ToastUtil.showToast(getResources().getString(R.string.personal_info_no_mobile));
                return;
            }

            AppLauncher.sendSms(fragment.getActivity(), mobile);

        });
        bindCopyAction(fragment.getActivity(), mobile);
    }

    /**
     * Same as setMobileInfo without the SMS button, which is hidden so an earlier setMobileInfo on
     * this view does not leave it showing.
     */
    public void setInfoWithoutSms(Fragment fragment, String address) {
        valueView.setTextColor(com.selnotro.skin.helper.SkinHelper.getPrimaryColor());
        bindCallAction(fragment, address);

        sendSmsView.setVisibility(GONE);
        bindCopyAction(fragment.getActivity(), address);
    }

    /**
     * The value tap opens email for emailStr; the SMS button's visibility is not changed here.
     */
    public void setEmailInfo(Activity activity, final String emailStr) {

        valueView.setTextColor(com.selnotro.skin.helper.SkinHelper.getPrimaryColor());
        valueView.setOnClickListener(v -> AppLauncher.sendEmail(activity, emailStr));
        bindCopyAction(activity, emailStr);
    }

    /**
     * Makes the copy button visible and binds it so that a tap writes content to the system
     * clipboard and shows a success toast.
     */
    private void bindCopyAction(Activity activity, String content) {
        copyView.setVisibility(VISIBLE);
        copyView.setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(content);
            ToastUtil.showToast(activity.getString(R.string.copy_success));
        });
    }

    /**
     * The permission is asked for on each tap. If it is granted, a confirmation dialog shows the
     * number, and only confirming it places the call; if it is denied, the denial message is shown
     * in a permission alert.
     */
    private void bindCallAction(Fragment fragment, String mobile) {

        valueView.setOnClickListener(v -> {
            PermissionManager.getInstance()
                    .requestPermissions(fragment, new String[]{Manifest.permission.CALL_PHONE}, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            new AlertDialogBuilder(fragment.getActivity(), AlertDialogBuilder.DialogStyle.SIMPLE)
                                    .setContent(String.format(fragment.getString(R.string.call_phone), mobile))
                                    .setOnConfirmListener((DialogListeners.OnConfirmListener) (dialog) -> AppLauncher.callPhone(fragment.getActivity(), mobile)).show();
                        }

                        @Override
                        public void onDenied(String message) {
                            KeyboardUtils.showPermissionAlert(fragment.getActivity(), message);
                        }
                    });
        });
    }
}
