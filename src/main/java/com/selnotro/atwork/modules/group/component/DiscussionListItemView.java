/*
 * One discussion row: an avatar, a title with an optional internal-discussion marker, and either a
 * select icon or an arrow. initView inflates the layout into this view once and caps the title
 * width. setSelectMode and setSingleSelect must come before bindDiscussion, which reads both
 * fields to decide which controls show. Because adapters recycle rows, bindDiscussion sets every
 * visibility and title drawable on each call rather than relying on earlier state.
 */
package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.utils.AvatarLoader;

public class DiscussionListItemView extends RelativeLayout {
    private ImageView headAvatar;
    private TextView titleView;
    private ImageView selectIcon;
    private ImageView arrowImage;
    /**
     * Null unless set; any value other than SELECT, null included, gives the arrow layout.
     */
    private UserSelectActivity.SelectMode selectMode;
    private boolean singleSelect;

    public DiscussionListItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.component_group_list_item, this);
        selectIcon = (ImageView) view.findViewById(R.id.iv_select);
        headAvatar = (ImageView) view.findViewById(R.id.group_list_head_avatar);
        titleView = (TextView) view.findViewById(R.id.group_list_head_title);
        arrowImage = (ImageView)view.findViewById(R.id.arrow_image);
        adjustTitleWidth();
    }

    public void setSelectMode(UserSelectActivity.SelectMode selectMode) {
        this.selectMode = selectMode;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void bindDiscussion(Discussion discussion) {
        // In SELECT mode the icon image follows discussion.isSelect(), but single-select hides the
        // icon while still updating its image; the arrow is hidden in both cases.
        if (UserSelectActivity.SelectMode.SELECT == selectMode) {
            if (discussion.isSelect()) {
                selectIcon.setImageResource(R.mipmap.icon_selected);
            } else {
                selectIcon.setImageResource(R.mipmap.icon_seclect_no_circular);
            }

            if (singleSelect) {
                selectIcon.setVisibility(GONE);
            } else {
                selectIcon.setVisibility(VISIBLE);
            }
            arrowImage.setVisibility(GONE);
        } else {
            selectIcon.setVisibility(GONE);
            arrowImage.setVisibility(VISIBLE);
        }

        titleView.setText(discussion.getTitle());

        // The internal marker appears twice, as a drawable to the right of the title and as a
        // separate label view; both follow isInternalDiscussion() and are cleared otherwise so a
        // recycled row does not keep them.
        if (discussion.isInternalDiscussion()) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.mipmap.icon_internal_discussion_label), null);

        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        findViewById(R.id.tv_label_internal_discussion).setVisibility(discussion.isInternalDiscussion() ? VISIBLE : GONE);
        AvatarLoader.displayAvatar(headAvatar, discussion.avatar, true, true);
    }

    private void adjustTitleWidth() {
        // The title's maximum width is the screen width minus 45+20 dp on the left and 36+20 dp on the
        // right, 121 dp reserved in all.
        int leftWidth = DensityUtils.dip2px(getContext(), 45) + DensityUtils.dip2px(getContext(), 20);//头像和间距
        int rightWidth = DensityUtils.dip2px(getContext(), 36) + DensityUtils.dip2px(getContext(), 20);//选择按钮和间距
        // Example: on a screen 360 dp wide the title is capped at 360 - 121 = 239 dp, in pixels
        // for the device density. This runs only once, from initView, so a later change in screen
        // width is not reflected unless the view is rebuilt.
        int maxWidth = ScreenUtils.getScreenWidth(getContext()) - leftWidth - rightWidth;
        titleView.setMaxWidth(maxWidth);
    }
}
