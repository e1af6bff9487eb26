/*
 * Builds a header row for the contact screen with three private setups, each reached through a
 * static factory: an icon and a title, an organization, or an organization that is still being
 * applied for. Each factory builds the view first and then calls one private setup that fills the
 * avatar and title. setTitleText always hides the status label, so each setup shows the label
 * again after the title is set when it needs one. The applying flag shared between
 * setApplyingState and updateStatusBackground keeps the gray "applying" background from being
 * tinted with the theme colour.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.theme.manager.ThemeManager;
import com.selnotro.skin.helper.SkinHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ServerConfig;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.utils.AvatarLoader;

/**
 * Only the static factories can create it, because the constructor is private.
 */
public class ContactHeadView extends RelativeLayout {

    private ImageView avatarView;

    private TextView titleView;

    private ImageView selectView;

    private ImageView moreView;

    private Organization org;

    /**
     * Set only by setApplyingState; while true, updateStatusBackground leaves the status
     * background alone.
     */
    private boolean applying = false;

    private TextView statusView;

    /**
     * Resource of the status label text: R.string.applying for pending orgs, R.string.manager for
     * managed orgs, and -1 when neither setup set it.
     */
    private int tipResId = -1;

    private Context mContext;

    private View bottomDividerView;

    private View topBlankView;

    private ContactHeadView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public static ContactHeadView createWithIconRes(Context context, int iconRes, String title) {
        ContactHeadView halfHeadView = new ContactHeadView(context);
        halfHeadView.setIconAndTitle(iconRes, title);
        return halfHeadView;
    }

    public static ContactHeadView createForOrganization(Context context, UserSelectActivity.SelectMode selectMode, Organization org) {
        ContactHeadView halfHeadView = new ContactHeadView(context);
        // The org is passed to setOrganization for the manager check and then also stored so that
        // getOrg can return it.
        halfHeadView.setOrganization(org.mLogo, org.mName, selectMode, org);
        halfHeadView.org = org;
        return halfHeadView;
    }

    public static ContactHeadView createForApplying(Context context, OrgApplyingCheckResponseJson.ApplyingOrg result) {
        ContactHeadView halfHeadView = new ContactHeadView(context);
        halfHeadView.setApplyingState(result.orgLogo, result.orgName);
        return halfHeadView;
    }

    /**
     * Inflates the layout, keeps its child views, and then applies the current theme to the
     * inflated tree.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_item_head, this);
        avatarView = view.findViewById(R.id.contact_list_head_avatar);
        titleView = view.findViewById(R.id.contact_list_head_title);
        selectView = view.findViewById(R.id.contact_list_select);
        moreView = view.findViewById(R.id.contact_list_head_more);
        statusView = view.findViewById(R.id.btn_status);
        topBlankView = view.findViewById(R.id.item_topview);
        bottomDividerView = view.findViewById(R.id.iv_line_chat_contact);

        //替换主题
        ThemeManager.getInstance().applyTheme((ViewGroup) view);
    }

    /**
     * The flag must be set before setTitleText, because setTitleText calls updateStatusBackground,
     * which would otherwise tint the background.
     */
    private void setApplyingState(String logo, String name) {

        applying = true;

        AvatarLoader.displayImage(logo, avatarView, AvatarLoader.buildDefaultOptions());
        setTitleText(name);
        tipResId = R.string.applying;
        // The label is shown after setTitleText has hidden it, so the status stays visible.
        statusView.setText(R.string.applying);
        statusView.setBackgroundResource(R.drawable.shape_common_gray);
        statusView.setVisibility(VISIBLE);
    }

    private void setOrganization(String logo, String name, UserSelectActivity.SelectMode selectMode, Organization org) {
        AvatarLoader.displayImage(logo, avatarView, AvatarLoader.buildDefaultOptions());
        setTitleText(name);
        bindManagerAction(selectMode, org);
    }

    public void hideMore() {
        moreView.setVisibility(GONE);
    }

    public void showSelect() {
        selectView.setVisibility(VISIBLE);
    }

    public void select() {
        selectView.setImageResource(R.mipmap.icon_selected);
    }

    public void setUnselectedIcon() {
        selectView.setImageResource(R.mipmap.icon_seclect_no_circular);
    }

    /**
     * An iconRes of -1 hides the avatar view instead of setting an image.
     */
    private void setIconAndTitle(int iconRes, String title) {
        if (-1 == iconRes) {
            avatarView.setVisibility(View.GONE);
        } else {
            avatarView.setImageResource(iconRes);
        }
        setTitleText(title);
    }

    /**
     * Shared by all three setups; it hides the status label and refreshes its tint, so
     * status-specific code must run after it.
     */
    private void setTitleText(String title) {
        statusView.setVisibility(GONE);
        titleView.setText(title);
        updateStatusBackground();
    }

    public Organization getOrg() {
        return org;
    }

    public void updateStatusBackground() {

        // Tints the current background of the status label with the skin colour "c13" unless the
        // row is in the applying state.
        if (!applying) {
            ThemeManager.getInstance().tintDrawable(statusView.getBackground(), SkinHelper.getColor("c13"));
        }
    }

    private void bindManagerAction(final UserSelectActivity.SelectMode selectMode, final Organization org) {
        // The manager label is shown only when all three checks pass: there is an org, the screen
        // is in NO_SELECT mode, and the current user manages the org.
        if (null != org && selectMode.equals(UserSelectActivity.SelectMode.NO_SELECT) && org.isManager(getContext())) {
            tipResId = R.string.manager;
            statusView.setVisibility(VISIBLE);

            statusView.setOnClickListener(v -> {

                // The org code is put into the configured management URL with String.format, and
                // the page opens in the in-app web view with sharing turned off.
                String orgManagement = String.format(ServerConfig.getInstance().getOrgManagementUrl(), org.mOrgCode);
                WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(orgManagement).setNeedShare(false);
                Intent intent = WebViewActivity.newIntent(mContext, webViewControlAction);
                mContext.startActivity(intent);
            });
        }
    }

    private void setColor(int color) {
        setBackgroundColor(color);
    }

    public void setBottomDividerVisible(boolean visible) {
        ViewUtils.setVisible(bottomDividerView, visible);
    }

    public void setTopBlankViewVisible(boolean visible) {
        ViewUtils.setVisible(topBlankView, visible);
    }
}
