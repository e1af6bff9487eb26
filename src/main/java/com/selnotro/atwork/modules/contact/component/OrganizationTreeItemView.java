/*
 * Draws one department node of the organization tree. bind stores the node and the select mode and
 * chooses between the top-level layout and the normal layout with an expand arrow. It shows a
 * select icon when the organization's settings allow department selection, fills the name and an
 * optional member count, and indents the level marker by depth. Settings lookups are keyed by the
 * organization's code, so an organization must be supplied through the constructor or
 * setOrganization before bind. Tapping the select icon hands the bound node to the department
 * listener.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.infrastructure.manager.OrgSettingsManager;
import com.selnotro.atwork.infrastructure.model.TreeItem;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.modules.group.listener.EmployeesTreeCallback;

/**
 * <p>Title:OrganizationTreeItemView</p>
 * <p>Description: 组织机构树</p>
 *
 */
public class OrganizationTreeItemView extends RelativeLayout implements BindableItem {

    //组织机构中的群组名称
    private TextView nameView;
    //群组前缀
    private TextView levelView;
    //组织机构下的人数
    private TextView numView;
    //隐藏部分记录信息的 尖角形状
    private ImageView statusView;

    //选中icon
    private ImageView selectView;

    /**
     * Made visible only in the top-level layout.
     */
    public ImageView topImageView;

    private ImageView moreView;


    private Context mContext;
    private View rootView;

    //是否处于选择模式
    private boolean selectMode = false;

    /**
     * Node from the latest bind; the select click handler and updateSelectState both read it.
     */
    private EmployeesTreeResponseJson.EmployeeTreeNode treeNode;

    private EmployeesTreeCallback deptSelectedListener ;

    /**
     * Static cache of 15 dp in pixels, shared by all instances and filled on first use.
     */
    private static int cachedSelectedWidth;

    private Organization organization;

    public OrganizationTreeItemView(Context context, Organization organization) {
        super(context);
        this.mContext = context;
        this.organization = organization;
        initViews();
        setupListeners();
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    //是否不显示当前参与选择成员
    private boolean suggestiveHide;

    private void setupListeners() {
        // The handler passes treeNode as it is at click time, so it follows rebinds;
        // setDeptSelectedListener must have been called before the icon can be tapped.
        selectView.setOnClickListener(v -> {
            deptSelectedListener.onTreeSelected(treeNode);
        });
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.item_organization_group, this);
        rootView = contentView.findViewById(R.id.rl_root);
        nameView = (TextView) contentView.findViewById(R.id.org_name);
        numView = (TextView) contentView.findViewById(R.id.org_num);
        statusView = (ImageView) contentView.findViewById(R.id.group_status);
        levelView = (TextView) contentView.findViewById(R.id.group_level);
        selectView = (ImageView) contentView.findViewById(R.id.group_select);
        topImageView = (ImageView) contentView.findViewById(R.id.group_top_image);
        moreView = (ImageView) contentView.findViewById(R.id.org_top_more);
    }

    /**
     * The top layout swaps the count and the expand arrow for the top image and the more arrow.
     */
    private void showTopLayout() {
        topImageView.setVisibility(VISIBLE);
        moreView.setVisibility(VISIBLE);
        numView.setVisibility(GONE);
        statusView.setVisibility(GONE);
    }

    private void showNormalLayout() {
        topImageView.setVisibility(GONE);
        moreView.setVisibility(GONE);
        numView.setVisibility(VISIBLE);
        statusView.setVisibility(VISIBLE);
    }

    private void updateSelectState() {
        // The icon appears only if select mode is on and the organization's department select mode
        // is nonzero; a mode of 0 hides it even in select mode.
        boolean showSelect = this.selectMode && OrgSettingsManager.getInstance().getDeptSelectMode(organization.mOrgCode) != 0;

        if (showSelect) {
            selectView.setVisibility(View.VISIBLE);
            // Selection state comes from the node itself, computed with the app context and the
            // suggestive-hide flag rather than from a stored boolean.
            if (treeNode.isSelected(AtworkApplication.appContext, suggestiveHide)) {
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
        this.selectMode = selectMode;
        // The cast requires an employee tree node, and the node must be stored before
        // updateSelectState reads it.
        this.treeNode = (EmployeesTreeResponseJson.EmployeeTreeNode) data;

        // updateExpandIcon runs first because showNormalLayout makes the count visible again,
        // which the counting check below may then undo.
        updateExpandIcon(data);
        updateSelectState();

        nameView.setText(data.name);
        // The text set here is then overwritten or hidden by the next check, which applies the
        // same setting plus the node's counting flag.
        if(OrgSettingsManager.getInstance().isShowMemberCount(organization.mOrgCode)) {
            numView.setText(getResources().getString(R.string.person, data.num()));
        }

        // The count is kept only when the node is counting and the setting allows it; a node with
        // counting false always loses its count line. In the top layout the count was already set
        // GONE, and this branch does not make it visible.
        if(treeNode.counting && OrgSettingsManager.getInstance().isShowMemberCount(organization.mOrgCode)) {
            numView.setText(getResources().getString(R.string.person, data.num()));
        } else {
            numView.setVisibility(GONE);
        }

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same depth indent formula: level times density times 3. For example, level 1 on density
        // 2.0 gives 6 px.
        params.setMargins((int) (data.level * DensityUtils.density * 3), 0, 0, 0);
        levelView.setLayoutParams(params);
    }

    private void updateExpandIcon(TreeItem data) {
        // Only a node flagged top at depth 0 gets the top layout; a top node at a deeper level
        // still uses the normal layout.
        if (data.top && data.level == 0) {
            showTopLayout();
        } else {
            showNormalLayout();
        }
        //设置尖头角的方向
        if (!data.expand) {
            statusView.setImageResource(R.mipmap.icon_down_11);
            moreView.setImageResource(R.mipmap.icon_down_11);
        } else {
            statusView.setImageResource(R.mipmap.icon_down_1);
            moreView.setImageResource(R.mipmap.icon_down_1);
        }
    }

    /**
     * Returns the cached 15 dp width in select mode and 0 otherwise. It checks only selectMode,
     * not the organization's department select mode.
     */
    public int getSelectedModeWidth() {
        if(0 == cachedSelectedWidth) {
            cachedSelectedWidth = DensityUtils.dip2px(getContext(), 15);
        }

        if(selectMode) {
            return cachedSelectedWidth;
        }

        return 0;
    }

    public void setDeptSelectedListener(EmployeesTreeCallback deptSelectedListener) {
        this.deptSelectedListener = deptSelectedListener;
    }

    public void setSuggestiveHideMe(boolean suggestiveHide) {
        this.suggestiveHide = suggestiveHide;
    }
}
