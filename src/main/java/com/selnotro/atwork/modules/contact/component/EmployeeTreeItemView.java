/*
 * Draws one employee leaf of the organization tree. bind casts the tree item to the employee
 * model, updates the select icon, binds avatar and name, optionally shows the mobile number,
 * indents the level marker by tree depth and collapses the contact action group. The call, SMS and
 * email icons read the employee stored by the latest bind at click time, so one view can be
 * rebound to different employees. A missing mobile number or email shows a toast instead of
 * launching anything, and a call first asks for confirmation in a dialog.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.dialog.DialogListeners;
import com.selnotro.atwork.infrastructure.config.AtworkConfig;
import com.selnotro.atwork.infrastructure.model.TreeItem;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.contact.avatar.SessionAvatarBinder;
import com.selnotro.atwork.utils.AppLauncher;
import com.selnotro.atwork.utils.ViewHelper;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * <p>Title:EmployeeTreeItemView</p>
 * <p>Description: 组织机构树</p>
 *
 */
public class EmployeeTreeItemView extends RelativeLayout implements BindableItem {
    //组织机构中的员工姓名
    private TextView nameView, levelView, mobileView;
    //包含电话,邮箱等group
    private ViewGroup contactGroup;
    //员工的头像,打电话,发短信,发邮件icon
    private ImageView  avatarView, callButton, smsButton, emailButton;

    private Context mContext;
    private View rootView;

    private ImageView selectView;

    /* 绑定数据*/
    private EmployeesTreeResponseJson.Employee employee;


    /**
     * Reset to false by hideContacts on each bind.
     */
    private boolean contactExpanded = false;

    //是否为选择属性模式
    private boolean selectMode = false;
    /**
     * Same object as employee, kept as a TreeItem for its selected flag.
     */
    private TreeItem data;

    /**
     * Shared by every instance; computed once from the first view's context and reused afterwards.
     */
    private static int cachedSelectedWidth;

    public EmployeeTreeItemView(Context context) {
        super(context);
        initViews();
        initListeners();

        // The context is stored after the listeners are attached; this works because the listeners
        // only read mContext when clicked.
        this.mContext = context;
        ViewHelper.setupItemBackground(rootView);
    }

    private void initListeners() {
        //打电话
        callButton.setOnClickListener((v) -> {
            if (StringUtils.isEmpty(employee.mobile)) {
                ToastUtil.showToast(getResources().getString(R.string.personal_info_no_mobile));
            } else {
                // The number is dialed only after the user confirms the dialog that shows it.
                AlertDialogBuilder dialog = new AlertDialogBuilder(getContext(), AlertDialogBuilder.DialogStyle.SIMPLE);
                dialog.setContent(getResources().getString(R.string.call_phone, employee.mobile))
                        .setOnConfirmListener((DialogListeners.OnConfirmListener) dialog1 -> AppLauncher.callPhone(mContext, employee.mobile))
                        .show();
            }
        });
        //发短信
        smsButton.setOnClickListener((v) -> {
            if (StringUtils.isEmpty(employee.mobile)) {
                ToastUtil.showToast(getResources().getString(R.string.personal_info_no_mobile));
            } else {
                AppLauncher.sendSms(mContext,employee.mobile);
            }
        });
        //发邮件
        emailButton.setOnClickListener((v) -> {
            if (StringUtils.isEmpty(employee.email)) {
                ToastUtil.showToast(getResources().getString(R.string.personal_info_no_email));
            } else {
                AppLauncher.sendEmail(mContext,employee.email);
            }
        });
    }

    /**
     * Collapses the contact icons and clears the expanded flag together so the two stay in step.
     */
    public void hideContacts() {
        contactGroup.setVisibility(GONE);
        contactExpanded = false;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.item_organization_child, this);
        rootView = contentView.findViewById(R.id.rl_root);
        nameView = (TextView) contentView.findViewById(R.id.tv_name);
        mobileView = (TextView) contentView.findViewById(R.id.tv_mobile);
        levelView = (TextView) contentView.findViewById(R.id.employee_level);
        contactGroup = (ViewGroup) contentView.findViewById(R.id.employee_contact_group);
        contactGroup.setVisibility(GONE);

        avatarView = (ImageView) contentView.findViewById(R.id.iv_avatar);
        callButton = (ImageView) contentView.findViewById(R.id.make_call);
        smsButton = (ImageView) contentView.findViewById(R.id.make_sms);
        emailButton = (ImageView) contentView.findViewById(R.id.make_email);
        selectView = (ImageView) contentView.findViewById(R.id.org_contact_select);
        selectView.setVisibility(GONE);
    }

    /**
     * Reads data, so it is only valid after bind has stored the item. Outside select mode the icon
     * is removed from layout (GONE), not just made invisible.
     */
    private void updateSelectState() {
        if(selectMode) {
            selectView.setVisibility(View.VISIBLE);
            if (data.selected) {
                selectView.setImageResource(R.mipmap.icon_selected);
            } else {
                selectView.setImageResource(R.mipmap.icon_seclect_no_circular);
            }
        } else {
            selectView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(TreeItem data, boolean selectMode) {
        // The cast requires the item to be an employee tree node; any other TreeItem subtype
        // throws ClassCastException. selectMode and data are stored before updateSelectState,
        // which reads both.
        this.employee = (EmployeesTreeResponseJson.Employee) data;
        this.selectMode = selectMode;
        this.data = data;

        updateSelectState();

        bindAvatarAndName(employee);

        if(AtworkConfig.positionConfig.isPositionShown()) {
            mobileView.setText(employee.getDisplayMobile());
            mobileView.setVisibility(VISIBLE);
        } else {
            mobileView.setVisibility(GONE);
        }

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The indent grows linearly with depth: level times screen density times 3. For level 2 on
        // a density 3.0 screen the left margin is 2 * 3.0 * 3 = 18 px; level 0 gives no margin.
        params.setMargins((int) (data.level * DensityUtils.density * 3), 0, 0, 0);
        levelView.setLayoutParams(params);
        // Collapsing on each bind keeps a reused row from showing the previous employee's open
        // contact group.
        hideContacts();
    }

    //绑定头像和名字
    private void bindAvatarAndName(EmployeesTreeResponseJson.Employee employee) {
        SessionAvatarBinder.bind(avatarView, nameView, employee, false, true);
    }

    /**
     * Returns 10 dp in pixels while in select mode and 0 otherwise. The pixel value is cached in
     * the static field, with 0 meaning not yet computed.
     */
    public int getSelectedModeWidth() {
        if(0 == cachedSelectedWidth) {
            cachedSelectedWidth = DensityUtils.dip2px(getContext(), 10);
        }

        if(selectMode) {
            return cachedSelectedWidth;
        }

        return 0;
    }
}
