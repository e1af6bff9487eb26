/*
 * Shows one member in a chat's member list as an avatar and name, with a remove control that is
 * shown only to admins. The stored item and the listener set from outside meet in the click
 * handler bound in the constructor: a tap on remove passes the current item to the listener's
 * onRemove. Since the handler reads these fields at click time, setAddOrRemoveListener and setData
 * must both have been called before the user can tap.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.ClickUtil;
import com.selnotro.atwork.modules.chat.detail.ChatInfoContactAdapter;
import com.selnotro.atwork.modules.contact.avatar.SessionAvatarBinder;

public class ChatInfoContactItemView extends RelativeLayout {

    private ImageView avatarView;

    private TextView nameView;

    private View removeView;

    private ShowListItem item;

    private ChatInfoContactAdapter.AddOrRemoveListener addOrRemoveListener;

    private LoadingDialog progressDialogHelper;

    public ChatInfoContactItemView(Context context) {
        super(context);
        initView();
        bindListeners();
    }

    private void bindListeners() {
        // A tap that ClickUtil treats as fast for the 3000 value is dropped, so repeated taps do
        // not call onRemove again.
        removeView.setOnClickListener(v -> {
            if (ClickUtil.isFastClick(3000)) {
                return;
            }

            addOrRemoveListener.onRemove(item);
        });
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_info_user_list, this);
        avatarView = view.findViewById(R.id.user_list_avatar);
        nameView = view.findViewById(R.id.user_list_name);
        removeView = view.findViewById(R.id.user_remove);
    }

    /**
     * isAdmin only switches the remove control between VISIBLE and GONE; the avatar and name come
     * from SessionAvatarBinder for the item stored here.
     */
    public void setData(ShowListItem item, boolean isAdmin) {
        this.item = item;
        if (isAdmin) {
            removeView.setVisibility(VISIBLE);
        } else {
            removeView.setVisibility(GONE);
        }

        SessionAvatarBinder.showAvatarAndName(avatarView, nameView, this.item, false, true);
    }

    public ChatInfoContactAdapter.AddOrRemoveListener getAddOrRemoveListener() {
        return addOrRemoveListener;
    }

    public void setAddOrRemoveListener(ChatInfoContactAdapter.AddOrRemoveListener addOrRemoveListener) {
        this.addOrRemoveListener = addOrRemoveListener;
    }

    /**
     * Kept on the view; no method here reads it.
     */
    public void setProgressDialogHelper(LoadingDialog progressDialogHelper) {
        this.progressDialogHelper = progressDialogHelper;
    }
}
