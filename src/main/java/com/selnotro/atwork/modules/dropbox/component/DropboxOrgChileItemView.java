/*
 * Shows one organization file space in the cloud-drive list: the organization's public area or a
 * discussion's space. setDiscussion picks the avatar, works out whether the current user may open
 * the read/write settings, and shows read-only tips from the ReadWriteManager state. The settings
 * button launches DropboxRWSettingActivity with the scope that matches the space. setLine picks
 * which of two divider styles is shown.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.ReadWriteManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.voip.VoipCallState;
import com.selnotro.atwork.modules.dropbox.activity.DropboxRWSettingActivity;
import com.selnotro.atwork.utils.ViewHelper;

/**
 * 我的云盘，组织文件空间列表项
 */
public class DropboxOrgChileItemView extends RelativeLayout {

    private Context mContext;
    private ImageView avatarView;
    private TextView fileNameView;
    private TextView fileSizeView;
    private TextView setWrButton;
    private TextView readOnlyTipView;
    private TextView onlyEditByAdminView;
    private View lastLineView;
    private View notLastLineView;
    private View rootLayout;

    public DropboxOrgChileItemView(Context context) {
        super(context);
        mContext = context;
        initView(mContext);
        // Must follow initView, because rootLayout is only assigned there.
        ViewHelper.applyTouchFeedback(rootLayout);
    }


    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = layoutInflater.inflate(R.layout.item_dropbox_org_child, this);
        rootLayout = root.findViewById(R.id.rl_root);
        avatarView = (ImageView) root.findViewById(R.id.org_space_avatar);
        fileNameView = (TextView) root.findViewById(R.id.file_name);
        fileSizeView = (TextView) root.findViewById(R.id.file_size);
        setWrButton = (TextView) root.findViewById(R.id.set_wr_btn);
        readOnlyTipView = (TextView) root.findViewById(R.id.read_only_tip);
        onlyEditByAdminView = (TextView) root.findViewById(R.id.only_edit_by_admin_text);
        lastLineView = root.findViewById(R.id.last_line);
        notLastLineView = root.findViewById(R.id.not_last_line);
    }

    /**
     * The public area is recognised by a discussionId equal to "PUBLIC_ID" in any letter case; its
     * rights and read/write state are keyed by the organization id, while other spaces use the
     * discussion id and the discussion's own admin check.
     */
    public void setDiscussion(Discussion discussion, boolean fromWrSetting, boolean last) {
        avatarView.setImageResource("PUBLIC_ID".equalsIgnoreCase(discussion.discussionId) ? R.mipmap.icon_public_area : R.mipmap.icon_dropbox_discussion);
        fileNameView.setText(discussion.mName);
        // Looked up once here and read by both click handlers for the domain id when the button is
        // tapped.
        Organization organization = OrganizationManager.getInstance().getOrganization(mContext, discussion.mOrgId);

        if ("PUBLIC_ID".equalsIgnoreCase(discussion.discussionId)) {
            boolean isOrgAdmin = OrganizationManager.getInstance().isOrgAdmin(AtworkApplication.appContext, discussion.mOrgId);
            VoipCallState voipCallState = ReadWriteManager.getInstance().getReadWriteState(mContext, discussion.mOrgId);
            // The settings button appears only to an organization admin, and never when the row is
            // shown from the settings screen itself (fromWrSetting).
            setWRSettingView(isOrgAdmin && !fromWrSetting);
            setWRTipView(voipCallState.mReadOnly);

            // The call-state object fetched above is captured here, and its mReadOnly is passed to
            // the settings screen under Organization scope.
            setWrButton.setOnClickListener(view -> {
                //进入设置读写权限页面
                Intent intent = DropboxRWSettingActivity.newIntent(mContext,
                        discussion.mOrgId,
                        organization.mDomainId,
                        Dropbox.DropboxScope.Organization,
                        voipCallState.mReadOnly);
                mContext.startActivity(intent);
            });

        } else {
            VoipCallState voipCallState = ReadWriteManager.getInstance().getReadWriteState(mContext, discussion.discussionId);
            // The same rule for a discussion space: shown only to a discussion admin and hidden
            // inside the settings screen.
            setWRSettingView(discussion.isAdmin(AtworkApplication.appContext) && !fromWrSetting);
            setWRTipView(voipCallState.mReadOnly);

            // Opens the settings screen for this discussion under Discussion scope, with the
            // read-only flag from the captured state.
            setWrButton.setOnClickListener(view -> {
                //进入设置读写权限页面
                Intent intent = DropboxRWSettingActivity.newIntent(mContext,
                        discussion.discussionId,
                        organization.mDomainId,
                        Dropbox.DropboxScope.Discussion,
                        voipCallState.mReadOnly);
                mContext.startActivity(intent);
            });
        }

        setLine(last);
    }

    public void setWRSettingView(boolean visible) {
        setWrButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The read-only tip and the admin-only-edit text always show or hide together.
     */
    public void setWRTipView(boolean readOnly) {
        readOnlyTipView.setVisibility(readOnly ? View.VISIBLE : View.GONE);
        onlyEditByAdminView.setVisibility(readOnly ? View.VISIBLE : View.GONE);
    }

    /**
     * Exactly one of the two divider views is visible, so the last row gets its own divider style.
     */
    private void setLine(boolean last) {
        lastLineView.setVisibility(last ? VISIBLE : GONE);
        notLastLineView.setVisibility(!last ? VISIBLE : GONE);
    }
}
