/*
 * Binds bing list rows: convert hands each BingItem to bindItem, which styles the row by confirm
 * state, fills the sender title through BingManager, shows the text or the voice duration, toggles
 * the link, attachment and star icons, sets the time and finally the confirm info. setConfirmState
 * chooses the background, icon and reply line, while setConfirmVisibility decides between the
 * sender's confirm count and the receiver's own confirm icon. updateStatusLayout then resizes the
 * right padding to leave room for that icon. sortAndSetData orders a list by delivery time before
 * handing it to the adapter.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.UnreadImageView;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.BaseViewHolder;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingType;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.TimeUtil;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.manager.BingManager;
import com.selnotro.atwork.manager.model.ContactNameBinder;
import com.selnotro.atwork.modules.bing.model.BingItem;
import com.selnotro.atwork.utils.DateFormatUtils;

import java.util.Collections;
import java.util.List;

public class BingListAdapter extends BaseQuickAdapter<BingItem, BingListAdapter.BingRoomViewHolder> {
    public Context mContext;

    public BingListAdapter(Context context, List<BingItem> data) {
        super(R.layout.item_bing_in_list, data);
        mContext = context;
    }

    @Override
    protected void convert(BingRoomViewHolder helper, BingItem item) {
        bindItem(helper, item);
    }

    /**
     * Steps run in a fixed order: confirm styling, title, content, icons, time, then confirm info
     * and padding.
     */
    protected void bindItem(BingRoomViewHolder holder, BingItem bingItem) {
        setConfirmState(holder, bingItem);
        // The title is not set here directly; BingManager fills holder.mTvTitle from the sender,
        // domain and receiver ids using the bing_msg_receive_title format.
        ContactNameBinder binder = ContactNameBinder.newInstance().setTextView(holder.mTvTitle)
                .setUserId(bingItem.fromUserId).setDomainId(bingItem.fromDomain).setReceiverId(bingItem.receiverId)
                .setTitleFormat(mContext.getString(R.string.bing_msg_receive_title));
        BingManager.getInstance().showContactName(binder);

        setMessageContent(holder, bingItem);

        // Each icon is shown only when its list is non-empty or the item is flagged, so a null or
        // empty list hides it.
        ViewUtils.setVisible(holder.linkIcon, !CollectionUtil.isEmpty(bingItem.mLinkList));
        ViewUtils.setVisible(holder.attachIcon, !CollectionUtil.isEmpty(bingItem.mAttachList));
        ViewUtils.setVisible(holder.starIcon, bingItem.flagged);

        holder.timeView.setText(DateFormatUtils.formatListTime(mContext, bingItem.deliveryTime));
        setConfirmVisibility(holder, bingItem);
    }

    /**
     * Only TEXT and VOICE are handled. Any other type leaves both views with whatever visibility
     * and text the recycled holder last had.
     */
    private void setMessageContent(BingRoomViewHolder holder, BingItem item) {
        if (BingType.TEXT == item.bingType) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.voiceView.setVisibility(View.GONE);
            holder.contentView.setText(item.mContent);
        } else if (BingType.VOICE == item.bingType) {
            holder.contentView.setVisibility(View.GONE);
            holder.voiceView.setVisibility(View.VISIBLE);
            // The duration is followed by a double quote mark, so a duration of 12 shows as 12".
            holder.voiceView.setText(item.duration + "\"");
        }
    }

    /**
     * An unconfirmed bing gets a yellow background, the confirm icon and no unread dot. Otherwise
     * the row is white with the reply icon, and the reply line shows, in priority order, the
     * new-reply count from acked users, the read count from read users, or the click-to-reply
     * prompt.
     */
    private void setConfirmState(BingRoomViewHolder holder, BingItem item) {
        //未确认
        if (BingItem.ConfirmState.NOT_CONFIRMED == item.checkConfirmState(mContext)) {
            holder.rootLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bing_un_confirm_yellow));
            holder.unreadImageView.setIcon(R.mipmap.icon_bing_confirm_in_list);
            holder.unreadImageView.hideUnread();

            holder.replyInfoView.setTextColor(ContextCompat.getColor(mContext, R.color.common_blue_bg));
            holder.replyInfoView.setVisibility(View.VISIBLE);
            holder.atView.setVisibility(View.GONE);
            holder.replyInfoView.setText(R.string.confirm_received);
        } else {
            holder.rootLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            holder.unreadImageView.setIcon(R.mipmap.icon_bing_reply);
            holder.replyInfoView.setTextColor(ContextCompat.getColor(mContext, R.color.light_black));
            // Example: with three ack user ids, bing_new_reply is formatted with 3 and the unread
            // dot is shown. atView appears only while the item is pending.
            if (item.hasAckedUsers()) {
                holder.unreadImageView.showUnread();

                if (item.pending) {
                    holder.replyInfoView.setVisibility(View.VISIBLE);
                    holder.atView.setVisibility(View.VISIBLE);

                } else {
                    holder.replyInfoView.setVisibility(View.VISIBLE);
                    holder.atView.setVisibility(View.GONE);
                }

                String replyInfo = mContext.getString(R.string.bing_new_reply, item.ackUserIds.size());
                holder.replyInfoView.setText(replyInfo);
            } else if (item.hasReadUsers()) {
                holder.replyInfoView.setVisibility(View.VISIBLE);
                holder.atView.setVisibility(View.GONE);
                holder.unreadImageView.hideUnread();

                // This branch is reached only when there are no acked users, so the read count is
                // used instead.
                holder.replyInfoView.setText(mContext.getString(R.string.bing_reply_sum, item.readUserIds.size()));
            } else {
                holder.replyInfoView.setVisibility(View.VISIBLE);
                holder.atView.setVisibility(View.GONE);
                holder.unreadImageView.hideUnread();

                holder.replyInfoView.setText(R.string.bing_click_to_reply);
            }
        }
    }

    /**
     * 设置确认信息 visibility
     */
    private void setConfirmVisibility(BingRoomViewHolder holder, BingItem item) {
        // The sender sees a confirmed or unconfirmed summary and no self-confirm icon. A receiver
        // sees the self-confirm icon only once their own state is CONFIRMED, and never sees the
        // summary.
        if (item.isFromUser(mContext)) {
            holder.confirmInfoView.setVisibility(View.VISIBLE);
            //全部已确认
            if (item.isAllConfirmed()) {
                holder.confirmInfoView.setText(R.string.bing_all_confirm);
                holder.confirmInfoView.setTextColor(ContextCompat.getColor(mContext, R.color.light_black));
            } else {
                // Example: with 4 receivers still unconfirmed, bing_not_confirm_sum is formatted
                // with 4 and drawn in blue.
                int unconfirmedCount = item.getUnconfirmedCount();
                holder.confirmInfoView.setText(mContext.getString(R.string.bing_not_confirm_sum, unconfirmedCount));
                holder.confirmInfoView.setTextColor(ContextCompat.getColor(mContext, R.color.common_blue_bg));
            }
            updateStatusLayout(holder, View.GONE);
        } else {
            if (BingItem.ConfirmState.CONFIRMED == item.checkConfirmState(mContext)) {
                updateStatusLayout(holder, View.VISIBLE);
            } else {
                updateStatusLayout(holder, View.GONE);
            }
            holder.confirmInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the self-confirm icon's visibility and pads the status layout so its content stays
     * clear of the icon.
     */
    private void updateStatusLayout(BingRoomViewHolder holder, int visibility) {
        holder.selfConfirmIcon.setVisibility(visibility);

        // With GONE the padding is 15 dp. With VISIBLE or INVISIBLE it is the icon width plus 20
        // dp.
        int paddingRight = DensityUtils.dpToPx(AtworkApplication.appContext, 15);
        if(visibility == View.VISIBLE || visibility == View.INVISIBLE) {
            // getWidth is 0 before the icon has been laid out, so a fixed 192 px stands in for its
            // width. Example: if 20 dp converts to 40 px, an unmeasured icon gives 232 px and a 48
            // px wide icon gives 88 px.
            if (holder.selfConfirmIcon.getWidth() == 0) {
                paddingRight = DensityUtils.dpToPx(AtworkApplication.appContext, 20) + 192;
            } else {
                paddingRight = holder.selfConfirmIcon.getWidth() + DensityUtils.dpToPx(AtworkApplication.appContext, 20);
            }
        }
        ViewUtils.setPaddingRight(holder.statusRightestLayout, paddingRight);
    }


    /**
     * Sorts the caller's list in place and then passes that same list to setNewData. Because the
     * comparator passes the right item before the left, the result is the reverse of the order
     * TimeUtil.compare gives for (left, right).
     */
    public void sortAndSetData(List<BingItem> list) {
        Collections.sort(list, (itemLeft, itemRight) -> {
            return TimeUtil.compare(itemRight.deliveryTime, itemLeft.deliveryTime);
        });
        setNewData(list);
    }


    /**
     * Looks up each row view once from item_bing_in_list so that binding does not search the tree
     * again.
     */
    public static class BingRoomViewHolder extends BaseViewHolder {
        private RelativeLayout rootLayout;
        public ImageView avatarView;
        public TextView mTvTitle;
        public TextView contentView;
        public TextView voiceView;
        public ImageView linkIcon;
        public ImageView attachIcon;
        public ImageView starIcon;
        public TextView timeView;
        public TextView replyInfoView;
        public TextView atView;
        public TextView confirmInfoView;
        public LinearLayout statusRightestLayout;
        public ImageView selfConfirmIcon;
        public UnreadImageView unreadImageView;

        public BingRoomViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_root);

            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);

            voiceView = (TextView) itemView.findViewById(R.id.tv_voice);

            linkIcon = (ImageView) itemView.findViewById(R.id.iv_link);
            attachIcon = (ImageView) itemView.findViewById(R.id.iv_attach);
            starIcon = (ImageView) itemView.findViewById(R.id.iv_star);

            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            replyInfoView = (TextView) itemView.findViewById(R.id.tv_reply_info);

            atView = (TextView) itemView.findViewById(R.id.tv_at);
            confirmInfoView = (TextView) itemView.findViewById(R.id.tv_confirm_info);

            statusRightestLayout = (LinearLayout) itemView.findViewById(R.id.ll_status_rightest);
            selfConfirmIcon = (ImageView) itemView.findViewById(R.id.iv_self_confirm);
            unreadImageView = (UnreadImageView) itemView.findViewById(R.id.v_unread_imageview);

        }
    }
}
