/*
 * Builds the organization-info page of a contact's detail screen as a vertical list of rows inside
 * a container. setData clears the container and adds, in order, one row per displayable employee
 * property, an optional colleague-circle entry, and an organization watermark unless the
 * organization's show mode is none. Property values come either from a stored record or, for
 * special properties, from the employee object. Empty values and zero dates produce no row. Phone
 * and email rows are wired to call, SMS or mail actions using the host activity or fragment.
 */
package com.selnotro.atwork.modules.contact.component;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AtworkConfig;
import com.selnotro.atwork.infrastructure.manager.OrgSettingsManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.employee.EmployeeProperty;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.utils.EmployeePropertyHelper;
import com.selnotro.atwork.utils.watermark.WatermarkHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title:PersonInfoPagerView</p>
 * <p>Description:联系人详情三级页面的组织信息，可动态增减</p>
 *
 */
public class PersonInfoPagerView extends LinearLayout {
    private Activity mActivity;
    private Fragment mFragment;
    //退出当前登录按钮
    private TextView logoutView;

    public PersonInfoPagerView(Activity context, Fragment fragment) {
        super(context);
        // mActivity must be set before initViews, which inflates with it; the fragment is only
        // used later when rows are wired.
        this.mActivity = context;
        initViews();
        mFragment = fragment;
    }


    private LinearLayout tabContainer;

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View contentView = inflater.inflate(R.layout.tab_layout_item, this);

        tabContainer = (LinearLayout) contentView.findViewById(R.id.tab_item_layout);
        logoutView = (TextView) contentView.findViewById(R.id.my_account_logout);
        // The logout button from the shared layout is hidden on this page.
        logoutView.setVisibility(GONE);
    }


    private Employee employee;

    public void setData(Employee employee, List<EmployeeProperty> employeeProperties) {
        this.employee = employee;
        // Copies the incoming list into a new one; a null or empty input becomes an empty list.
        List<EmployeeProperty> employeePropertyList = new ArrayList<>();
        if (!CollectionUtil.isEmpty(employeeProperties)) {
            employeePropertyList.addAll(employeeProperties);
        }
        // With no employee or no properties the method returns before clearing, so any rows from
        // an earlier call stay in place.
        if (employee == null || CollectionUtil.isEmpty(employeePropertyList)) {
            return;
        }
        tabContainer.removeAllViews();

        for (int i = 0; i < employeePropertyList.size() ; i++) {
            addPropertyItem(employeePropertyList.get(i));
        }

        // Order matters: property rows come first, then the colleague entry when enabled, and the
        // organization info last in either case.
        if (!shouldShowColleague()) {
            addOrgInfo(employee);
            return;
        }
        addColleagueItem(employee);

        addOrgInfo(employee);

    }

    /**
     * The global switch wins; otherwise the per-organization setting decides.
     */
    private boolean shouldShowColleague() {
        if (AtworkConfig.colleagueCircleConfig.isEnabled()) {
            return true;
        }

        return OrgSettingsManager.getInstance().isColleagueCircleEnabled(employee.orgCode);
    }


    /**
     * Skips the watermark when the organization's info show mode equals none, ignoring case; any
     * other value, including null, adds it.
     */
    private void addOrgInfo(Employee employee) {
        /*
         * 根据策略设置,添加或者不添加组织信息
         */

        if ("none".equalsIgnoreCase(OrgSettingsManager.getInstance().getOrgInfoShowMode(employee.orgCode))) {
            return;
        }

        WatermarkHelper.addWatermark(AtworkApplication.appContext, tabContainer, employee.orgCode);
    }


    /**
     * Properties with no key and the avatar property are skipped. Ordinary properties read a
     * stored record and become wrap-content rows, while special properties read a value from the
     * employee and become full-width rows.
     */
    private void addPropertyItem(EmployeeProperty employeeProperty) {
        if (employeeProperty.mProperty == null) {
            return;
        }

        if ("avatar".equals(employeeProperty.mProperty)) {
            return;
        }

        if(!EmployeePropertyHelper.isSpecialProperty(employeeProperty.mProperty)) {
            EmployeePropertyRecord record = EmployeePropertyHelper.getPropertyRecord(employee, employeeProperty.mProperty);
            addRecordItem(record, employeeProperty);
        } else {
            Object valueObj = EmployeePropertyHelper.getPropertyValue(employeeProperty.mProperty, employee);
            // Stays empty unless a branch below fills it, and an empty value adds no row.
            String value = "";

            if("positions".equalsIgnoreCase(employeeProperty.mProperty)) {

                // Positions are shown only when the global position switch is on and the list is
                // not empty; the row text is the employee's combined position string, not the raw
                // list.
                List<Position> positions = (List<Position>) valueObj;
                if(AtworkConfig.positionConfig.isPositionShown() && !CollectionUtil.isEmpty(positions)) {
                    value = employee.getPositionThreeShowStr();
                } else {
                    return;
                }
            } else if ("gender".equalsIgnoreCase(employeeProperty.mProperty)) {
                if(null != valueObj) {
                    value = String.valueOf(valueObj);
                }

                // An unknown gender is blanked, so no row is added for it.
                if("unknown".equalsIgnoreCase(value)) {
                    value = "";
                }
            } else {
                if(null != valueObj) {
                    value = String.valueOf(valueObj);
                }
            }

            // Date values are numeric strings, and 0 means no date and is blanked. For example,
            // "0" yields no row, while a non-zero timestamp string is kept as is.
            if(Employee.InfoType.DATE.equalsIgnoreCase(employeeProperty.type) && !StringUtils.isEmpty(value)) {
                if(0 == Long.valueOf(value)) {
                    value = "";
                }
            }

            if(!StringUtils.isEmpty(value)) {
                addFullWidthInfoItem(employeeProperty, value);
            }
        }
    }

    private void addColleagueItem(Employee employee) {
        // The entry is appended at the current end of the container, after the property rows.
        ContactReadColleagueItemView colleagueHolder = new ContactReadColleagueItemView(getContext());

        tabContainer.addView(colleagueHolder);

        // Tapping opens the colleague-circle album page in a web view, passing user id, domain,
        // organization code and account name as query parameters.
        colleagueHolder.setOnClickListener(v -> {

            String url = "local://colleague-circle/main/index_share.html#views/album.html?userId="
                    + employee.userId
                    + "&domainId="
                    + employee.domainId
                    + "&orgId=" + employee.orgCode
                    + "&accountName=" + employee.username;

            WebViewControlAction action = WebViewControlAction.newAction().setUrl(url);

            Intent intent = WebViewActivity.newIntent(mActivity, action);
            getContext().startActivity(intent);
        });
    }

    /**
     * Used for record-based rows; the width wraps the content, unlike the full-width variant
     * below.
     */
    private void addInfoItem(EmployeeProperty employeeProperty, String value) {
        ContactInfoItemView item = new ContactInfoItemView(mActivity);
        item.setInfoData(employeeProperty, value);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tabContainer.addView(item, layoutParams);

        bindContactAction(item, employeeProperty, value);
    }

    private void addFullWidthInfoItem(EmployeeProperty employeeProperty, String value) {
        ContactInfoItemView item = new ContactInfoItemView(mActivity);
        item.setInfoData(employeeProperty, value);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tabContainer.addView(item, layoutParams);

        bindContactAction(item, employeeProperty, value);
    }

    /**
     * Only the mobile, telephone and email types get an action: mobile allows calls and SMS,
     * telephone omits SMS, and email uses the activity. Other types stay display-only.
     */
    private void bindContactAction(ContactInfoItemView item, EmployeeProperty employeeProperty, String value) {
        if(Employee.InfoType.MOBILE_PHONE.equalsIgnoreCase(employeeProperty.type)) {
            item.setMobileInfo(mFragment, value);
        } else if(Employee.InfoType.TEL_PHONE.equalsIgnoreCase(employeeProperty.type)) {
            item.setInfoWithoutSms(mFragment, value);
        } else if(Employee.InfoType.EMAIL.equalsIgnoreCase(employeeProperty.type)) {
            item.setEmailInfo(mActivity, value);
        }
    }

    /**
     * A missing record or an empty value adds nothing, and a date record of 0 is treated as empty,
     * the same way as for special properties.
     */
    private void addRecordItem(EmployeePropertyRecord record, EmployeeProperty employeeProperty) {
        String value = "";
        if (record != null) {
            value = record.mValue;

            if(Employee.InfoType.DATE.equalsIgnoreCase(employeeProperty.type)) {
                if(0 == Long.valueOf(value)) {
                    value = "";
                }
            }
        }

        if (StringUtils.isEmpty(value)) {
            return;
        }

        addInfoItem(employeeProperty, value);
    }

    /**
     * Returns the organization name of the employee from the last setData, so setData must have
     * been called with a non-null employee first.
     */
    public String getViewTitle() {
        return employee.mOrgName;
    }
}
