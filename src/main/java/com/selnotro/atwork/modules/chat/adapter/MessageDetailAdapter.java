/*
 * Renders a list of chat messages as RecyclerView rows, each showing a sender name, delivery time,
 * avatar and a body chosen by the message's runtime class. onBindViewHolder fills the header
 * fields, decides avatar and divider visibility from the row's place in the list, then hands off
 * to one bind method per message kind. Each bind method first calls
 * DetailViewHolder.setMessageType, which leaves one body area visible, and then fills that area.
 * Clicks on a row's content area reach ItemClickListener with the holder's current adapter
 * position.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AttachmentChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatCommand;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatEvent;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostFactory;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.modules.chat.audio.PendingMessageManager;
import com.selnotro.atwork.modules.chat.audio.ShareImageUtils;
import com.selnotro.atwork.modules.file.util.FileIconUtil;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ChatMessageUtils;
import com.selnotro.atwork.utils.DateFormatUtils;
import com.selnotro.atwork.utils.MessageFileUtils;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Extends the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder to
 * DetailViewHolder before binding it.
 */
public class MessageDetailAdapter extends RecyclerView.Adapter {

    private Context mContext;

    private final LayoutInflater mInflater;

    /**
     * The caller's list, stored as given; getItemCount and onBindViewHolder read it directly, and
     * a null entry still counts as a row but is skipped during binding.
     */
    private List<ChatMessage> messages;

    private ItemClickListener listener;

    /**
     * VOICE has no branch of its own in setMessageType and falls into the same final branch as
     * MEDIA, like any value other than IMAGE, TEXT or GIF.
     */
    private enum MessageType {
        IMAGE, GIF, TEXT, MEDIA, VOICE
    }

    public MessageDetailAdapter(Context context, List<ChatMessage> datas, ItemClickListener listener) {

        this.mContext = context;

        mInflater = LayoutInflater.from(mContext);

        this.messages = datas;

        this.listener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_msg_detail_list, parent, false);

        final DetailViewHolder holder = new DetailViewHolder(view);

        // The listener is attached once per holder but reads getAdapterPosition only at click
        // time, so a recycled holder reports the row it shows now, not the row it was created for;
        // listener must be non-null or a click throws.
        holder.contentLayout.setOnClickListener(view1 -> listener.onItemClick(holder.getAdapterPosition()));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ChatMessage message = messages.get(position);

        if (message != null) {

            final DetailViewHolder detailViewHolder = (DetailViewHolder) holder;

            // Prefers the sender's name within the discussion and falls back to mMyName when
            // StringUtils.isEmpty reports that name as empty.
            if (!StringUtils.isEmpty(message.mMyNameInDiscussion)) {
                detailViewHolder.nameText.setText(message.mMyNameInDiscussion);
            } else {
                detailViewHolder.nameText.setText(message.mMyName);
            }

            detailViewHolder.timeText.setText(DateFormatUtils.formatDeliveryTime(AtworkApplication.appContext, message.deliveryTime));

            bindAvatar(detailViewHolder, message, position);

            // On the last row the divider is removed and the end marker is INVISIBLE, so it still
            // takes up its space; other rows show the divider and remove the end marker. Both
            // branches set both views because holders are reused across rows.
            if (position == getItemCount() - 1) {

                detailViewHolder.bottomLine.setVisibility(View.GONE);

                detailViewHolder.endLayout.setVisibility(View.INVISIBLE);

            } else {

                detailViewHolder.bottomLine.setVisibility(View.VISIBLE);
                detailViewHolder.endLayout.setVisibility(View.GONE);

            }

            // Dispatch by runtime class: ChatCommand goes to the image or GIF binder,
            // TextChatMessage to the text binder, and every other class shows the MEDIA layout
            // before its fields are filled.
            if (message instanceof ChatCommand) {
                bindImageMessage((ChatCommand) message, (DetailViewHolder) holder);
            } else if (message instanceof TextChatMessage) {
                bindTextMessage((TextChatMessage) message, (DetailViewHolder) holder);
            } else {
                detailViewHolder.setMessageType(MessageType.MEDIA);
                if (message instanceof AttachmentChatMessage) {
                    bindFileMessage((AttachmentChatMessage) message, (DetailViewHolder) holder);
                } else if (message instanceof ChatPostFactory) {
                    ChatPostFactory chatPost = (ChatPostFactory) message;
                    if (ChatPostFactory.ShareType.Link.toString().equalsIgnoreCase(chatPost.getShareTypeName())) {
                        bindLinkMessage((DetailViewHolder) holder, chatPost);
                    } else if (ChatPostFactory.ShareType.OrgInviteBody.toString().equalsIgnoreCase(chatPost.getShareTypeName())) {
                        bindOrgInviteMessage((DetailViewHolder) holder, chatPost);
                    }
                } else if (message instanceof ChatEvent) {
                    bindVideoMessage((ChatEvent) message, (DetailViewHolder) holder);
                }
            }


        }

    }

    /**
     * Hides the avatar when the previous row comes from the same sender, so a run of messages from
     * one sender shows one avatar, on its first row. Example: senders A, A, B give avatars on rows
     * 0 and 2 only. INVISIBLE keeps the avatar's space in the layout. The check calls from.equals
     * on the previous message, so its from must be non-null.
     */
    private void bindAvatar(DetailViewHolder detailViewHolder, ChatMessage message, int position) {
        final boolean hiddenAvatar;
        if (position > 0 && messages.get(position - 1) != null && messages.get(position - 1).from.equals(message.from)) {
            hiddenAvatar = true;
        } else {
            hiddenAvatar = false;
        }

        if (hiddenAvatar) {
            detailViewHolder.avatarImage.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is set again on each bind because a reused holder may still have the
            // avatar INVISIBLE from an earlier row.
            AvatarLoader.display(message.mMyAvatar, detailViewHolder.avatarImage, true, true);
            detailViewHolder.avatarImage.setVisibility(View.VISIBLE);
        }
    }

    private void bindFileMessage(AttachmentChatMessage fileMessage, final DetailViewHolder detailViewHolder) {

        detailViewHolder.iconImage.setImageResource(FileIconUtil.getIconResId(fileMessage));

        detailViewHolder.mTvTitle.setText(fileMessage.name);

        detailViewHolder.contentText.setText(ChatMessageUtils.formatFileSize(fileMessage.size));

    }

    private void bindVideoMessage(ChatEvent videoMessage, final DetailViewHolder detailViewHolder) {
        detailViewHolder.mTvTitle.setText(R.string.video2);

        detailViewHolder.iconImage.setImageResource(R.mipmap.icon_b_video);

        // Content text is cleared because a reused holder may still show a file size or URL from
        // another row.
        detailViewHolder.contentText.setText("");
    }

    /**
     * The icon shows the organisation avatar, and EmployeeManager.bindOrgInviteTitle fills the
     * title. When the organisation name is non-empty, the content ends up as the invite_you string
     * formatted with that name; otherwise the content text is not changed.
     */
    private void bindOrgInviteMessage(final DetailViewHolder detailViewHolder, ChatPostFactory chatPost) {

        AvatarLoader.display(chatPost.getShareBody().mOrgAvatar, detailViewHolder.iconImage, false, false);


        if (!TextUtils.isEmpty(chatPost.getShareBody().mOrgName)) {
            detailViewHolder.contentText.setText(chatPost.getShareBody().mOrgName);
        }

        EmployeeManager.getInstance().bindOrgInviteTitle(chatPost, detailViewHolder.mTvTitle);

        if (!TextUtils.isEmpty(chatPost.getShareBody().mOrgName)) {
            detailViewHolder.contentText.setText(mContext.getString(R.string.invite_you, chatPost.getShareBody().mOrgName));
        }


    }

    private void bindLinkMessage(final DetailViewHolder detailViewHolder, ChatPostFactory chatPost) {

        AvatarLoader.display(ShareImageUtils.getImageUrl(chatPost.getShareBody()), detailViewHolder.iconImage, AvatarLoader
                .buildOptions(R.mipmap.icon_copy_chat));

        // With a title, the title line shows it and the content shows the URL. Without one, the
        // URL moves up to the title line and the content is cleared so that no text from another
        // row remains.
        if (!TextUtils.isEmpty(chatPost.getShareBody().title)) {

            detailViewHolder.mTvTitle.setText(chatPost.getShareBody().title);

            detailViewHolder.contentText.setText(chatPost.getShareBody().url);

        } else {

            detailViewHolder.mTvTitle.setText(chatPost.getShareBody().url);

            detailViewHolder.contentText.setText("");

        }


    }


    private void bindTextMessage(TextChatMessage textMessage, DetailViewHolder detailViewHolder) {

        detailViewHolder.setMessageType(MessageType.TEXT);

        SpannableString spannableString = PendingMessageManager.getInstance().buildSpannable(mContext, detailViewHolder.textMessage, textMessage.text);

        detailViewHolder.textMessage.setText(spannableString);
    }


    private void bindImageMessage(ChatCommand chatCommand, DetailViewHolder detailViewHolder) {

        if (chatCommand.isGif) {

            detailViewHolder.setMessageType(MessageType.GIF);

            detailViewHolder.gifImage.setTag(chatCommand.deliveryId);

            MessageFileUtils.showGif(mContext, detailViewHolder.gifImage, detailViewHolder.gifTagImage, chatCommand);

        } else {

            detailViewHolder.setMessageType(MessageType.IMAGE);

            MessageFileUtils.showImage(chatCommand, detailViewHolder.imageMessage);
        }

    }


    /**
     * Looks up each sub-view of item_msg_detail_list once in the constructor, so binding only sets
     * values and visibility.
     */
    private static class DetailViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarImage;

        private TextView nameText;

        private TextView timeText;

        private FrameLayout contentLayout;

        private FrameLayout gifLayout;

        private GifImageView gifImage;

        private ImageView gifTagImage;

        private ImageView imageMessage;

        private TextView textMessage;

        private RelativeLayout otherMessageLayout;

        private ImageView iconImage;

        private TextView mTvTitle;

        private TextView contentText;

        private View bottomLine;

        private View endLayout;

        public DetailViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.chat_left_multipart_avatar);
            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);

            contentLayout = itemView.findViewById(R.id.fl_content);

            gifLayout = itemView.findViewById(R.id.fl_gif_message);
            gifImage = itemView.findViewById(R.id.iv_gif);
            gifTagImage = itemView.findViewById(R.id.iv_tag_gif);

            imageMessage = itemView.findViewById(R.id.iv_image_message);

            textMessage = itemView.findViewById(R.id.tv_text_message);

            otherMessageLayout = itemView.findViewById(R.id.rl_other_message);

            iconImage = itemView.findViewById(R.id.tv_icon_flag);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            contentText = itemView.findViewById(R.id.tv_content);
            bottomLine = itemView.findViewById(R.id.v_bottom_line);
            endLayout = itemView.findViewById(R.id.rl_end);
        }

        /**
         * Makes one of the four body areas visible (image, text, GIF layout or other-message
         * layout) and hides the other three. Every branch sets all four because holders are
         * reused. Example: binding IMAGE and then TEXT on the same holder leaves only textMessage
         * visible.
         */
        public void setMessageType(MessageType messageType) {

            if (MessageType.IMAGE == messageType) {

                imageMessage.setVisibility(View.VISIBLE);
                textMessage.setVisibility(View.GONE);

                otherMessageLayout.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);

            } else if (MessageType.TEXT == messageType) {

                textMessage.setVisibility(View.VISIBLE);

                imageMessage.setVisibility(View.GONE);

                otherMessageLayout.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);

            } else if (MessageType.GIF == messageType) {

                gifLayout.setVisibility(View.VISIBLE);

                textMessage.setVisibility(View.GONE);
                imageMessage.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);

            } else {

                otherMessageLayout.setVisibility(View.VISIBLE);

                imageMessage.setVisibility(View.GONE);
                textMessage.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
            }
        }

    }


    public interface ItemClickListener {

        void onItemClick(int position);

    }


    /**
     * Counts the caller's list as it is, including null entries, each of which takes a row.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }
}
