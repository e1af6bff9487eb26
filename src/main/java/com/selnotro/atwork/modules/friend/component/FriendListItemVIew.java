/*
 * Shows one friend row: the avatar, the name and a pick mark. refreshView takes both the list item
 * and an optional fetched User, and prefers the User's name and avatar when one is given. The pick
 * mark appears only in select mode, which must be set before refreshView reads it. The divider is
 * shown or hidden separately by the caller.
 */
package com.selnotro.atwork.modules.friend.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.utils.AvatarLoader;

/**
 * A friend's row: avatar, name and, in a picker, whether the friend is picked.
 */
public class FriendListItemVIew extends RelativeLayout {

    private final ImageView mAvatarView;

    private final TextView mNameView;

    private final ImageView mSelectView;

    private final View mDividerView;

    /**
     * Read only by refreshView, so a change shows after the next refresh.
     */
    private boolean mSelectedMode;

    public FriendListItemVIew(Context context) {
        super(context);
        // Inflating with this as root attaches the layout to this view, so view and this are the
        // same tree.
        View view = LayoutInflater.from(context).inflate(R.layout.item_friend_list, this);
        mAvatarView = view.findViewById(R.id.friend_avatar);
        mNameView = view.findViewById(R.id.friend_name);
        mSelectView = view.findViewById(R.id.friend_select);
        mDividerView = view.findViewById(R.id.friend_divider);
    }

    public void setSelectedMode(boolean selectedMode) {
        mSelectedMode = selectedMode;
    }

    /** Shows the friend; the freshly fetched profile, when there is one, wins over the list's copy. */
    public void refreshView(ShowListItem item, User cachedUser) {
        // When cachedUser is null, both name and avatar come from the list item.
        String name = cachedUser == null ? item.getTitle() : cachedUser.getShowName();
        String avatar = cachedUser == null ? item.getAvatar() : cachedUser.mAvatar;
        mNameView.setText(name);
        AvatarLoader.loadAvatar(avatar, mAvatarView, true, true);
        mSelectView.setVisibility(mSelectedMode ? VISIBLE : GONE);
        // The icon follows item.isSelect() even while the mark is hidden.
        mSelectView.setImageResource(item.isSelect() ? R.mipmap.icon_selected : R.mipmap.icon_seclect_no_circular);
    }

    public void hideDivider() {
        mDividerView.setVisibility(GONE);
    }

    public void showDivider() {
        mDividerView.setVisibility(VISIBLE);
    }
}
