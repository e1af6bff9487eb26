/*
 * Group header row in the cloud-drive organization list, showing the organization's name and an
 * icon for its expanded or collapsed state. Only the single-argument constructor inflates the
 * layout, so setOrganization is meant for views built that way.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.utils.ViewHelper;

/**
 * 我的云盘，组织文件列表项
 */
public class DropboxOrgGroupItemView extends RelativeLayout {

    private Context mContext;

    private TextView orgNameView;
    private TextView orgSpaceView;
    private ImageView expandIcon;
    private View rootLayout;

    public DropboxOrgGroupItemView(Context context) {
        super(context);
        mContext = context;
        initView(mContext);
        // rootLayout is set by initView, so touch feedback can only be applied after it.
        ViewHelper.applyTouchFeedback(rootLayout);
    }

    public DropboxOrgGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropboxOrgGroupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = layoutInflater.inflate(R.layout.item_dropbox_org_group, this);
        rootLayout = root.findViewById(R.id.rl_root);
        orgNameView = (TextView) root.findViewById(R.id.org_name);
        orgSpaceView = (TextView) root.findViewById(R.id.org_space);
        expandIcon = (ImageView) root.findViewById(R.id.expand_icon);
    }


    public void setOrganization(Organization organization, boolean collapse) {
        // Long organization names are shortened through StringUtils.ellipsize with fixed arguments
        // before display.
        String orgName = StringUtils.ellipsize(organization.mName, 40, 12, 9, 9);
        orgNameView.setText(orgName);
        // A collapsed group gets the unexpanded icon and an open group gets the expanded one; the
        // caller passes the current state on each bind.
        int iconId = collapse ? R.mipmap.icon_dropbox_org_group_unexpanded : R.mipmap.icon_dropbox_org_group_expanded;
        expandIcon.setImageResource(iconId);
    }
}
