/*
 * Binds the replies of one bing, identified by bingId, as ChatMessage rows. onCreateViewHolder
 * wires the avatar, content and long-click handlers once per holder. Each handler reads the
 * current message from replyMessages at the holder's position when it fires. convert goes through
 * bindMessage, which picks a MessageType from the message's runtime class. The holder's
 * bindMessage then shows exactly one content view, along with the send status and any transfer
 * progress. Voice playback goes through VoiceRecorder, and the message's playing flag decides the
 * play or stop icon on every rebind.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaUploader;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.BaseViewHolder;
import com.selnotro.atwork.listener.ChatAwareListener;
import com.selnotro.atwork.infrastructure.model.message.ConfirmedMessage;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AttachmentChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatCommand;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostFactory;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.utils.ClickUtil;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.BingManager;
import com.selnotro.atwork.modules.bing.listener.ReplyClickListener;
import com.selnotro.atwork.modules.bing.listener.VoiceCallback;
import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.modules.chat.audio.ChatLinkUtils;
import com.selnotro.atwork.modules.chat.audio.PendingMessageManager;
import com.selnotro.atwork.modules.chat.audio.VoiceRecorder;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.file.util.FileIconUtil;
import com.selnotro.atwork.modules.voip.util.VoipHelper;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ChatMessageUtils;
import com.selnotro.atwork.utils.DateFormatUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.MessageFileUtils;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class BingReplyListAdapter extends BaseQuickAdapter<ChatMessage, BingReplyListAdapter.ReplyItemViewHolder> {

    private Context mContext;
    /**
     * This is the same list handed to the base adapter. Click handlers index into it, so their
     * positions line up only while the adapter's data is this very list.
     */
    public List<ChatMessage> replyMessages;
    private ReplyDeleteListener longClickListener;
    private ChatAwareListener replySendListener;
    private ReplyClickListener fileClickListener;
    private String bingId;

    /**
     * longClickListener is required at construction because every holder's long-click handler
     * calls it without a check.
     */
    public BingReplyListAdapter(Context mContext, List<ChatMessage> data, String bingId, ReplyDeleteListener longClickListener) {
        super(R.layout.item_bing_msg_list, data);
        this.mContext = mContext;
        this.bingId = bingId;
        this.replyMessages = data;
        this.longClickListener = longClickListener;
    }

    /**
     * 点击重发事件监听器
     */
    public void setReSendListener(ChatAwareListener replySendListener) {
        this.replySendListener = replySendListener;
    }

    /**
     * 文件点击 监听
     */
    public void setChatListener(ReplyClickListener listener) {
        this.fileClickListener = listener;
    }

    @Override
    public ReplyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // When the inflated view has no rl_item_root, the holder is returned with no listeners
        // attached, and the view lookups below are skipped.
        ReplyItemViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (null == holder.rootLayout) {
            return holder;
        }
        holder.setReSendListener(replySendListener);
        setLongClickListeners(holder);

        holder.avatarView.setOnClickListener(v -> {
            // The position is resolved at click time rather than at creation, because the holder
            // is reused for different rows.
            ChatMessage chatMessage = replyMessages.get(holder.getRealPosition());

            // The user is loaded by sender id and domain. Success opens the profile screen, and
            // failure goes to ErrorHandler with the code and message.
            UserManager.getInstance().loadUser(mContext, chatMessage.from, chatMessage.mFromDomain, new UserApi.UserCallback() {
                @Override
                public void onSuccess(@NonNull User user) {
                    mContext.startActivity(PersonalInfoActivity.newIntent(mContext, user));
                }

                @Override
                public void onFailure(int code, String message) {
                    ErrorHandler.handleError(code, message);
                }
            });
        });

        holder.contentLayout.setOnClickListener(v -> {
            // When ClickUtil reports a fast click for the 500 interval, the click is dropped. This
            // keeps a double tap from opening a file twice or toggling playback twice.
            if (ClickUtil.isFastClick(500)) {
                return;
            }

            //点击查看文件
            ChatMessage message = replyMessages.get(holder.getRealPosition());
            // Images and attachments are handed to fileClickListener, and voice replies toggle
            // playback. Clicks on other message types do nothing.
            if (message instanceof ChatCommand) {
                fileClickListener.onImageReplyClick((ChatCommand) message);
            } else if (message instanceof AttachmentChatMessage) {
                AttachmentChatMessage attachmentChatMessage = (AttachmentChatMessage) message;
                fileClickListener.onFileReplyClick(attachmentChatMessage);
            } else if (message instanceof VoiceMessage) {
                VoiceMessage voiceMessage = (VoiceMessage) message;
                // A playing message is stopped and its flag cleared. Otherwise playVoice checks
                // whether playback is allowed before starting it.
                if (voiceMessage.playing) {
                    VoiceRecorder.stopPlaying();
                    voiceMessage.playing = false;

                } else {
                    playVoice(holder, voiceMessage);
                }
            }
        });
        return holder;
    }

    @Override
    protected void convert(ReplyItemViewHolder helper, ChatMessage chatMessage) {
        bindMessage(helper, chatMessage);
    }

    /**
     * A null message leaves the holder unchanged. The instanceof checks run in the order shown and
     * the first match wins. Every other class falls through to the MEDIA layout and is then filled
     * as a file or a link.
     */
    protected void bindMessage(ReplyItemViewHolder holder, ChatMessage message) {
        if (null == message) {
            return;
        }
        // The position is taken from the holder before the bottom-line check, which compares it
        // against the current item count.
        int position = holder.getRealPosition();

        BingManager.getInstance().showReplierName(holder.nameView, message, bingId);

        AvatarLoader.loadAvatar(holder.avatarView, message.from, message.mFromDomain, false, true);

        holder.timeView.setText(DateFormatUtils.formatTime(AtworkApplication.appContext, message.deliveryTime));
        //评论最后一条
        if (position == getItemCount() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        if (message instanceof ChatCommand) {
            bindImage((ChatCommand) message, holder);

        } else if (message instanceof TextChatMessage) {
            bindText((TextChatMessage) message, holder);

        } else if (message instanceof ConfirmedMessage) {
            bindBingConfirm((ConfirmedMessage) message, holder);

        } else if (message instanceof VoiceMessage) {
            bindVoice((VoiceMessage) message, holder);

        } else {
            // Every unmatched class gets the MEDIA layout, but only attachments and link shares
            // have their icon, title and content set here.
            holder.bindMessage(MessageType.MEDIA, message);

            if (message instanceof AttachmentChatMessage) {
                bindFile((AttachmentChatMessage) message, holder);

            } else if (message instanceof ChatPostFactory) {
                ChatPostFactory linkMessage = ((ChatPostFactory) message);
                // The share type string is compared case-insensitively with the name of the Link
                // enum constant.
                if (ChatPostFactory.ShareType.Link.toString().equalsIgnoreCase(linkMessage.getShareType())) {
                    bindLink(holder, linkMessage);
                }
            }
        }
    }

    /**
     * All four views report the long click with the row's current position. Returning true
     * consumes the event, so no ordinary click follows.
     */
    private void setLongClickListeners(ReplyItemViewHolder holder) {
        holder.contentView.setOnLongClickListener(v -> {
            longClickListener.onItemLongClick(holder.getRealPosition());
            return true;
        });

        holder.rootLayout.setOnLongClickListener(v -> {
            longClickListener.onItemLongClick(holder.getRealPosition());
            return true;
        });

        holder.contentLayout.setOnLongClickListener(v -> {
            longClickListener.onItemLongClick(holder.getRealPosition());
            return true;
        });

        holder.textView.setOnLongClickListener(v -> {
            longClickListener.onItemLongClick(holder.getRealPosition());
            return true;
        });
    }

    /**
     * Playback is refused with a toast during a VoIP meeting and silently skipped while the voice
     * media is still uploading. The playing flag is set before playback starts, so a rebind during
     * playback already shows the stop icon.
     */
    private void playVoice(ReplyItemViewHolder holder, VoiceMessage message) {
        //语音通话中不能进行语音播放
        if (VoipHelper.isInMeeting()) {
            ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }

        if (MediaUploader.isUploading(message.getMediaId())) {
            return;
        }

        message.playing = true;
        VoiceRecorder.playMessage(mContext, message, new VoiceCallback() {
            @Override
            public void start() {
                // post runs the icon change on the view's UI thread whichever thread delivers the
                // callback.
                holder.voiceView.post(() -> {
                    holder.voiceView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_stop), null, null, null);
                });
            }

            @Override
            public void onPlayCompleted(ChatMessage chatPostMessage) {
                // On completion the play icon is restored. If the finished message is a
                // VoiceMessage, it is broadcast through BingDetailFragment.
                holder.voiceView.post(() -> holder.voiceView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_play), null, null, null));

                if (chatPostMessage instanceof VoiceMessage) {
                    BingDetailFragment.broadcastStopVoice((VoiceMessage) chatPostMessage);
                }
            }
        });
    }

    private void bindFile(AttachmentChatMessage attachmentChatMessage, ReplyItemViewHolder holder) {
        // The extension is the text after the last dot. "report.pdf" gives "pdf", and a name
        // without a dot gives lastIndexOf -1, so the whole name is used.
        holder.iconView.setImageResource(FileIconUtil.getIconRes(attachmentChatMessage.name.substring(attachmentChatMessage.name.lastIndexOf('.') + 1)));
        holder.mTvTitle.setText(attachmentChatMessage.name);
        holder.contentView.setText(ChatMessageUtils.formatFileSize(attachmentChatMessage.size));
    }

    private void bindLink(ReplyItemViewHolder holder, ChatPostFactory message) {
        // The cover URL comes from the share item, and icon_copy_chat sets the placeholder size.
        AvatarLoader.displayImage(ChatLinkUtils.getCoverUrl(message.getShareItem()), holder.iconView, AvatarLoader.getPlaceholderSize(R.mipmap.icon_copy_chat));

        // With a title, the row shows the title above the URL. Without one, the URL moves to the
        // title and the content is cleared so no recycled text remains.
        if (!TextUtils.isEmpty(message.getShareItem().title)) {
            holder.mTvTitle.setText(message.getShareItem().title);
            holder.contentView.setText(message.getShareItem().url);

        } else {
            holder.mTvTitle.setText(message.getShareItem().url);
            holder.contentView.setText("");
        }
    }

    private void bindText(TextChatMessage textChatMessage, ReplyItemViewHolder holder) {
        holder.bindMessage(MessageType.TEXT, textChatMessage);
        // PendingMessageManager turns the raw text into a spannable sized for textView before it
        // is shown.
        SpannableString spannable = PendingMessageManager.getInstance().formatText(mContext, holder.textView, textChatMessage.text);
        holder.textView.setText(spannable);
    }

    private void bindImage(ChatCommand chatMessage, ReplyItemViewHolder holder) {
        // GIF images use the gif layout, and the message's deliveryId is set as the view's tag
        // before showGif runs. Other images show a thumbnail in the plain image view.
        if (chatMessage.isGif) {
            holder.bindMessage(MessageType.GIF, chatMessage);
            holder.gifView.setTag(chatMessage.deliveryId);
            MessageFileUtils.showGif(mContext, holder.gifView, holder.gifTagView, chatMessage);

        } else {
            holder.bindMessage(MessageType.IMAGE, chatMessage);
            MessageFileUtils.showThumbnail(chatMessage, holder.imageView);
        }
    }

    private void bindBingConfirm(ConfirmedMessage bingMessage, ReplyItemViewHolder holder) {
        holder.bindMessage(MessageType.BING_CONFIRM, bingMessage);
    }

    /**
     * The duration is shown with a trailing double quote, e.g. 8". The drawable follows the
     * playing flag so recycled rows show the right state.
     */
    private void bindVoice(VoiceMessage voiceMessage, ReplyItemViewHolder holder) {
        holder.bindMessage(MessageType.VOICE, voiceMessage);
        holder.voiceView.setText(voiceMessage.duration + "\"");
        if (voiceMessage.playing) {
            holder.voiceView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_stop), null, null, null);
        } else {
            holder.voiceView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_play), null, null, null);
        }

    }

    /**
     * Holds every content variant of item_bing_msg_list. bindMessage picks which one is visible
     * for a given message.
     */
    public static class ReplyItemViewHolder extends BaseViewHolder {
        private RelativeLayout rootLayout;
        private ImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private FrameLayout contentLayout;
        private FrameLayout gifLayout;
        private TextView confirmView;
        private GifImageView gifView;
        private ImageView imageView;
        private ImageView gifTagView;
        private TextView textView;
        private RelativeLayout otherMessageLayout;
        private ImageView iconView;
        private TextView mTvTitle;
        private TextView contentView;

        private RelativeLayout fileProgressLayout;
        private ProgressBar progressBar;
        private TextView progressText;
        private TextView infoView;

        private ChatSendStatusView sendStatusView;
        private View bottomLine;
        private TextView voiceView;
        private ChatAwareListener replySendListener;

        public ReplyItemViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item_root);
            avatarView = (ImageView) itemView.findViewById(R.id.chat_left_multipart_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentLayout = (FrameLayout) itemView.findViewById(R.id.fl_content);

            gifLayout = (FrameLayout) itemView.findViewById(R.id.fl_gif_message);
            confirmView = (TextView) itemView.findViewById(R.id.tv_confirm);
            voiceView = (TextView) itemView.findViewById(R.id.tv_bing_voice);

            gifView = (GifImageView) itemView.findViewById(R.id.iv_gif);
            gifTagView = (ImageView) itemView.findViewById(R.id.iv_tag_gif);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image_message);

            textView = (TextView) itemView.findViewById(R.id.tv_text_message);
            otherMessageLayout = (RelativeLayout) itemView.findViewById(R.id.rl_other_message);
            iconView = (ImageView) itemView.findViewById(R.id.tv_icon_flag);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            fileProgressLayout = (RelativeLayout) itemView.findViewById(R.id.rl_file_progress);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_progress);
            progressText = (TextView) itemView.findViewById(R.id.tv_progress);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);

            sendStatusView = (ChatSendStatusView) itemView.findViewById(R.id.chat_send_status);
            bottomLine = itemView.findViewById(R.id.v_bottom_line);

        }

        public void setReSendListener(ChatAwareListener sendListener) {
            this.replySendListener = sendListener;
        }

        /**
         * The send status and resend listener are shown only for the logged-in user's own
         * messages. Each branch then makes one content view visible and hides the others.
         */
        public void bindMessage(MessageType messageType, ChatMessage chatMessage) {
            if (User.isLoginUser(AtworkApplication.appContext, chatMessage.from)) {
                sendStatusView.setVisibility(View.VISIBLE);
                sendStatusView.setChatPostMessage(chatMessage);
                sendStatusView.setReSendListener(replySendListener);
            } else {
                sendStatusView.hideStatus();
            }

            if (MessageType.IMAGE == messageType) {
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);

                // IMAGE and GIF are always paired with a ChatCommand by the outer bindMessage, so
                // this cast relies on that pairing.
                bindImageProgress((ChatCommand) chatMessage);

            } else if (MessageType.TEXT == messageType) {
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);

                fileProgressLayout.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);

            } else if (MessageType.GIF == messageType) {
                gifLayout.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);

                bindImageProgress((ChatCommand) chatMessage);

            } else if (MessageType.VOICE == messageType) {
                voiceView.setVisibility(View.VISIBLE);
                gifLayout.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);

                fileProgressLayout.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);

            } else if (MessageType.BING_CONFIRM == messageType) {
                confirmView.setVisibility(View.VISIBLE);
                voiceView.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                fileProgressLayout.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);

            } else if (MessageType.MEDIA == messageType) {
                //文件, 链接等其他类型
                otherMessageLayout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);

                // Only attachments show transfer progress. Links and other media hide the progress
                // and info views.
                boolean isFile = chatMessage instanceof AttachmentChatMessage;
                if (isFile) {
                    bindFileProgress((AttachmentChatMessage) chatMessage);

                } else {
                    fileProgressLayout.setVisibility(View.GONE);
                    infoView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The progress layout and info view are always shown for images. The bar and percentage
         * appear only while the image is sending with a Sending chat status, or while it is
         * downloading. Example: progress 42 sets the bar to 42 and the text to "42%".
         */
        public void bindImageProgress(ChatCommand chatMessage) {
            fileProgressLayout.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);

            if ((chatMessage.fileStatus.equals(FileTransferStatus.SENDING) && chatMessage.chatStatus.equals(SendStatus.Sending))
                    || chatMessage.fileStatus.equals(FileTransferStatus.DOWNLOADING)) {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);

                progressBar.setProgress(chatMessage.progress);
                progressText.setText(chatMessage.progress + "%");

            } else {
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }
        }

        /**
         * Same rule as bindImageProgress, applied to attachment transfers.
         */
        public void bindFileProgress(AttachmentChatMessage attachmentChatMessage) {
            fileProgressLayout.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);

            if ((attachmentChatMessage.fileStatus.equals(FileTransferStatus.SENDING) && attachmentChatMessage.chatStatus.equals(SendStatus.Sending))
                    || attachmentChatMessage.fileStatus.equals(FileTransferStatus.DOWNLOADING)) {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);

                progressBar.setProgress(attachmentChatMessage.progress);
                progressText.setText(attachmentChatMessage.progress + "%");

            } else {
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects which content view ReplyItemViewHolder.bindMessage makes visible.
     */
    private enum MessageType {
        IMAGE, GIF, TEXT, MEDIA, VOICE, BING_CONFIRM
    }

    /**
     * Receives the adapter position of the reply row that was long-pressed.
     */
    public interface ReplyDeleteListener {
        void onItemLongClick(int position);
    }

}
