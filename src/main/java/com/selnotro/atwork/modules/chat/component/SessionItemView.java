/*
 * Renders one row of the chat session list from a Session. The row shows the avatar and title, a
 * last-message preview with its label and colors, the time, send status, unread badge, pin and
 * mute icons, and an internal-discussion label. updateSession is the single entry point and runs
 * these steps in a fixed order, because the title's max width measures the time text set earlier.
 * Mute state, discussion details and the play state of a last audio message load asynchronously.
 * Before each load a fresh UUID is stored as the tag of the view it updates, and the callback
 * applies its result only if that tag is unchanged, so a row rebound to another session ignores
 * late results.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foreverht.cache.DiscussionCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.NewMessageTipView;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.FriendNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.TextNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.api.sdk.discussion.DiscussionNetService.DiscussionCallback;
import com.selnotro.atwork.modules.chat.audio.AudioTextHelper;
import com.selnotro.atwork.modules.chat.data.ChatDataManager;
import com.selnotro.atwork.modules.chat.manager.ChatManager;
import com.selnotro.atwork.modules.contact.avatar.SessionAvatarBinder;
import com.selnotro.atwork.utils.DateFormatUtils;
import com.selnotro.atwork.utils.ViewHelper;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtils;

import java.util.List;
import java.util.UUID;

public class SessionItemView extends RelativeLayout {

    private ImageView avatarView;
    private TextView titleView;
    private RelativeLayout titleArea;
    private TextView lastMessageView;
    private TextView timeView;
    private NewMessageTipView newMessageTipView;

    private TextView statusText;
    private ImageView statusImage;

    private View rootView;
    private ImageView silenceIcon;
    private ImageView topIcon;

    private View lineView;

    /**
     * Holds the session from the last updateSession call; the next call compares against it to
     * tell the avatar binder whether the session changed.
     */
    private Session session;
    private ImageView internalDiscussionIcon;

    private Context mContext;

    public SessionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        // The item background and avatar scale are applied once at construction, not on each bind.
        ViewHelper.setupItemBackground(rootView);
        ViewHelper.setScale(avatarView, 1.1F);
    }

    public SessionItemView(Context context) {
        super(context);
        mContext = context;
        initView();
        ViewHelper.setupItemBackground(rootView);
        ViewHelper.setScale(avatarView, 1.1F);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.component_chat_list_head, this);

        rootView = convertView.findViewById(R.id.rl_root);
        avatarView = (ImageView) convertView.findViewById(R.id.chat_item_avatar);
        titleArea = (RelativeLayout) convertView.findViewById(R.id. rl_title_area);
        titleView = (TextView) convertView.findViewById(R.id.chat_item_title);
        lastMessageView = (TextView) convertView.findViewById(R.id.chat_item_last_message);
        timeView = (TextView) convertView.findViewById(R.id.chat_item_time);
        newMessageTipView = (NewMessageTipView) convertView.findViewById(R.id.chat_item_new_messages_count);
        statusImage = (ImageView) convertView.findViewById(R.id.chat_item_status_image);
        statusText = (TextView) convertView.findViewById(R.id.chat_item_status_text);
        silenceIcon = (ImageView) convertView.findViewById(R.id.iv_notify_silence);
        topIcon = (ImageView) convertView.findViewById(R.id.iv_top_stick);
        internalDiscussionIcon = (ImageView)convertView.findViewById(R.id.iv_label_internal_discussion);

        lineView = convertView.findViewById(R.id.iv_line_chat_list);
    }

    public void updateSession(Session session) {
        // This must run before the field is replaced, since it compares the old session with the
        // new one. It is true on the first bind.
        boolean isChanged = isSessionChanged(session);
        this.session = session;

        setLastMessageContent(session);
        // updateSendStatus reads this.session, so the assignment above must come first.
        updateSendStatus();
        newMessageTipView.clear();

        // The time text is set before setInternalDiscussionLabel, whose width calculation measures
        // timeView.
        timeView.setText(DateFormatUtils.formatTime(AtworkApplication.appContext, session.lastTime));

        setTopView(session);
        setNewMessageNumView(session);

        SessionAvatarBinder.bind(avatarView, titleView, session, isChanged);
        //设置静音
        setNotifySilenceView(session);

        setInternalDiscussionLabel(session);
    }

    private void setTopView(Session session) {
        if(session.isTop()) {
            topIcon.setVisibility(View.VISIBLE);
        } else {
            topIcon.setVisibility(View.GONE);
        }
    }

    private void setNewMessageNumView(Session session) {
        // Visibility follows the count alone, so a RedDot or Icon tip is hidden when the count is
        // 0.
        if (session.getNewMessageCount() > 0) {
            newMessageTipView.setVisibility(View.VISIBLE);
        } else {
            newMessageTipView.setVisibility(View.GONE);
        }

        // tipType picks the badge content: RedDot clears it, Icon shows tipIcon, and any other
        // value shows the count.
        if(Session.TipType.RedDot.equals(session.tipType)) {
            newMessageTipView.clear();

        } else if(Session.TipType.Icon.equals(session.tipType)) {
            newMessageTipView.setIcon(session.tipIcon);

        } else {
            newMessageTipView.setCount(session.getNewMessageCount());
        }
    }

    private boolean isSessionChanged(Session session) {
        // Session.equals decides what counts as a change.
        return this.session == null || !this.session.equals(session);
    }

    public void setInternalDiscussionLabel(Session session) {
        // Clearing the tag first makes any fetch still pending from an earlier bind discard its
        // result, even when this bind resolves from the cache or is not a discussion.
        internalDiscussionIcon.setTag(null);
        if(SessionType.Discussion.equals(session.type)) {

            // A cached discussion is applied at once; only a cache miss starts the async fetch.
            Discussion discussion = DiscussionCache.getInstance().getDiscussion(session.identifier);
            if(null != discussion) {
                showInternalDiscussionLabel(discussion);
            } else {
                setInternalDiscussionLabelAsync(session);
            }

        } else {
            hideInternalDiscussionLabel();
        }
    }

    public void setInternalDiscussionLabelAsync(Session session) {
        final String tag = UUID.randomUUID().toString();
        internalDiscussionIcon.setTag(tag);
        // The label is hidden while the fetch runs, so a recycled row does not keep showing the
        // previous session's label.
        hideInternalDiscussionLabel();

        DiscussionManager.getInstance().fetchDiscussion(getContext(), session.identifier, new DiscussionCallback() {
            @Override
            public void onSuccess(@NonNull Discussion discussion) {
                if(tag.equals(internalDiscussionIcon.getTag())) {
                    showInternalDiscussionLabel(discussion);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if(tag.equals(internalDiscussionIcon.getTag())) {
                    hideInternalDiscussionLabel();
                }

                // The error code is reported even when the result is stale and the label is left
                // alone.
                ErrorHandler.handleError(errorCode);
            }
        });
    }

    public void showInternalDiscussionLabel(Discussion discussion) {
        // Only internal discussions show the icon and text label, and the title is narrowed first
        // to leave room for them.
        if(discussion.isInternalDiscussion()) {
            setTitleViewMaxWidth(true);
            internalDiscussionIcon.setVisibility(VISIBLE);
            findViewById(R.id.tv_label_internal_session).setVisibility(VISIBLE);

        } else {
            hideInternalDiscussionLabel();
        }
    }

    public void hideInternalDiscussionLabel() {
        setTitleViewMaxWidth(false);

        internalDiscussionIcon.setVisibility(GONE);
        findViewById(R.id.tv_label_internal_session).setVisibility(GONE);
    }


    public void setTitleViewMaxWidth(boolean isInternal) {
        // Title max width is the screen width minus the label width, 11dp, 55.4dp, the time text
        // width plus 11dp, and 25dp. At 2px per dp with 80px of time text, about 22+111+102+50 =
        // 285px are taken off before the label. getWidth is 0 until the icon has been laid out.
        int lastMessageDefaultWidth = DensityUtils.dip2px(getContext(), 55.4f);
        int avatarDefaultWidth = DensityUtils.dip2px(getContext(), 11f);

        int timeViewWidth = ViewUtils.getTextWidth(timeView) + DensityUtils.dip2px(getContext(), 11f);

        int internalLabelWidth = isInternal ? internalDiscussionIcon.getWidth() : 0;

        int titleViewMaxWidth = ScreenUtils.getScreenWidth(getContext()) - internalLabelWidth
                - avatarDefaultWidth - lastMessageDefaultWidth - timeViewWidth  -DensityUtils.dip2px(getContext(), 25f);

        titleView.setMaxWidth(titleViewMaxWidth);
    }

    public void setNotifySilenceView(Session session) {

        final String tag = UUID.randomUUID().toString();
        // Each call replaces the tag, so only the callback of the latest bind updates the icon. A
        // null answer hides the icon.
        silenceIcon.setTag(tag);


        ChatManager.getInstance().queryNotifySilence(session.identifier, isSilence -> {

            if (tag.equals(silenceIcon.getTag())) {
                if (null != isSilence) {
                    ViewUtils.setVisible(silenceIcon, isSilence);
                } else {
                    silenceIcon.setVisibility(View.GONE);
                }
            }

        });

    }


    private void updateSendStatus() {
        // A status that matches none of the three leaves statusImage as the previous bind left it.
        if(SendStatus.Sended.equals(session.sendStatus)) {
            statusImage.setVisibility(View.GONE);

        } else if(SendStatus.Not_Send.equals(session.sendStatus)) {
            statusImage.setImageResource(R.mipmap.icon_failure);
            statusImage.setVisibility(View.VISIBLE);

        } else if(SendStatus.Sending.equals(session.sendStatus)) {
            statusImage.setImageResource(R.mipmap.message_sending);
            statusImage.setVisibility(View.VISIBLE);
        }
    }

    private void setLastMessageContent(Session session) {
        // Clearing the tag makes any audio lookup pending from an earlier bind discard its result,
        // since that callback requires its own tag.
        lastMessageView.setTag(null);

        // statusText starts hidden and is shown only in the At, Emergency and draft cases below.
        statusText.setVisibility(GONE);

        // Branch priority is At, then Emergency, then RedEnvelope, then a non-empty draft, then
        // the stored content, so a draft is not shown for the first three types.
        if(Session.LastMessageType.At.equals(session.lastMessageType)) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getResources().getString(R.string.at));


            if(!StringUtils.isEmpty(session.lastMessageContent)) {
                lastMessageView.setText(KeyboardUtils.formatSessionText(session, session.lastMessageContent));
                lastMessageView.setTextColor(getSecondaryTextColor());

            } else {
                lastMessageView.setText("");
                lastMessageView.setTextColor(getSecondaryTextColor());
            }

        } else if(Session.LastMessageType.Emergency.equals(session.lastMessageType)) {
            statusText.setText(getResources().getString(R.string.emergency));
            statusText.setVisibility(View.VISIBLE);
            // In this branch the row shows only the label, with an empty preview.
            lastMessageView.setText("");

        } else if(Session.LastMessageType.RedEnvelope.equals(session.lastMessageType)) {
            lastMessageView.setText(KeyboardUtils.formatSessionText(session, session.lastMessageContent));
            // Red envelope previews use the tips color.
            lastMessageView.setTextColor(getTipsColor());

        } else {

            if(!StringUtils.isEmpty(session.draft)) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getResources().getString(R.string.draft));

                lastMessageView.setText(session.draft);
                lastMessageView.setTextColor(getSecondaryTextColor());

            } else {

                if(!StringUtils.isEmpty(session.lastMessageContent)) {
                    lastMessageView.setText(KeyboardUtils.formatSessionText(session, session.lastMessageContent));

                    // Audio previews get their color later, from the loaded messages. Other types
                    // get spans or the secondary color from setLastMessageSpans.
                    if(Session.LastMessageType.Audio.equals(session.lastMessageType)) {
                        setAudioContent(session);

                    } else {
                        setLastMessageSpans(session);
                    }

                } else {
                    lastMessageView.setText("");
                    lastMessageView.setTextColor(getSecondaryTextColor());
                }
            }

        }
    }

    private void setAudioContent(Session session) {
        String tag = UUID.randomUUID().toString();
        lastMessageView.setTag(tag);

        // The callback checks the tag because the row may have been rebound to another session
        // before the messages arrive.
        ChatDataManager.getInstance().loadMessages(mContext, session.identifier, list -> {
            if(null != lastMessageView.getTag() && tag.equals(lastMessageView.getTag())) {

                //未读并且非自己的音频
                if(hasUnplayedAudio(list) && !isLastFromSelf(list)) {
                    lastMessageView.setTextColor(getTipsColor());
                } else {
                    lastMessageView.setTextColor(getSecondaryTextColor());
                }

            }
        });
    }

    private int getMainColor() {
        // The highlight, tip and secondary colors are fixed values, not theme attributes.
        return Color.parseColor("#1A98FF");
    }

    private int getTipsColor() {
        return Color.parseColor("#FF5858");
    }

    private int getSecondaryTextColor() {
        return Color.parseColor("#888888");
    }

    private void setLastMessageSpans(Session session) {
        // For this system session, certain phrasings from string resources get their variable
        // parts highlighted. Content matching none of them keeps the plain text set earlier.
        if("workplus_system".equals(session.identifier)) {
            lastMessageView.setTextColor(getSecondaryTextColor());

            SpannableString spannableString = new SpannableString(session.lastMessageContent);
            // Formatting the template with "" leaves only its fixed text. The span runs from that
            // text's length to the end, which is the part after it when the message starts with
            // it.
            String authTitle = getContext().getString(R.string.tip_approved_to_join_org, "");
            if (session.lastMessageContent.contains(authTitle)) {
                spannableString.setSpan(new ForegroundColorSpan(getMainColor()), authTitle.length(), session.lastMessageContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastMessageView.setText(spannableString);
            }
            else if (session.lastMessageContent.endsWith(getContext().getString(R.string.tip_rejected_to_join_org_end_key))) {
                // Splitting on single spaces must give exactly four tokens; then tokens 0 and 2
                // are highlighted. For "ab cd ef gh", token 2 starts at 6 and token 3 at 9, so the
                // span is 6 to 8, covering "ef". indexOf finds the first occurrence, so an earlier
                // copy of a token shifts the span. Any other token count shows the text without
                // spans.
                String[] keys = session.lastMessageContent.split(" ");
                if(keys.length == 4) {
                    spannableString.setSpan(new ForegroundColorSpan(getMainColor()), 0, keys[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(getMainColor()), session.lastMessageContent.indexOf(keys[2])
                            , session.lastMessageContent.indexOf(keys[3]) - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                lastMessageView.setText(spannableString);
            } else if (session.lastMessageContent.endsWith(getContext().getString(R.string.tip_org_end_key))) {
                // Same scheme with exactly six tokens, highlighting tokens 0, 2 and 4.
                String[] keys = session.lastMessageContent.split(" ");
                if(keys.length == 6) {
                    spannableString.setSpan(new ForegroundColorSpan(getMainColor()), 0, keys[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(getMainColor()), session.lastMessageContent.indexOf(keys[2])
                            , session.lastMessageContent.indexOf(keys[3]) - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(getMainColor()), session.lastMessageContent.indexOf(keys[4])
                            , session.lastMessageContent.indexOf(keys[5]) - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                lastMessageView.setText(spannableString);
            }

        } else if(TextNotifyMessage.FROM.equals(session.identifier)) {
            lastMessageView.setTextColor(getSecondaryTextColor());
            // Text notifications are shown through AudioTextHelper.showText with the raw content.
            AudioTextHelper.showText(lastMessageView, session.lastMessageContent);

        } else if(FriendNotifyMessage.FROM.equals(session.identifier)) {
            lastMessageView.setTextColor(getSecondaryTextColor());

            SpannableString spannableString = new SpannableString(session.lastMessageContent);
            String addFriendTitle = getContext().getString(R.string.tip_invite_friend, "");

            String acceptFriendTitleHead = getContext().getString(R.string.me_accept_friend_tip_head);
            String acceptFriendTitleTail = getContext().getString(R.string.me_accept_friend_tip_tail);

            if(session.lastMessageContent.contains(addFriendTitle)) {
                // Everything before the invite text is highlighted, from 0 up to where that text
                // starts.
                int length = session.lastMessageContent.indexOf(addFriendTitle);
                spannableString.setSpan(new ForegroundColorSpan(getMainColor()), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastMessageView.setText(spannableString);

            } else if(session.lastMessageContent.contains(acceptFriendTitleHead) && session.lastMessageContent.contains(acceptFriendTitleTail)) {
                // The span runs from the head's length to where the tail starts, which is the part
                // between them when the message begins with the head.
                int headLength = acceptFriendTitleHead.length();
                int tailLength = session.lastMessageContent.indexOf(acceptFriendTitleTail);
                spannableString.setSpan(new ForegroundColorSpan(getMainColor()), headLength, tailLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastMessageView.setText(spannableString);

            }

        } else {
            lastMessageView.setTextColor(getSecondaryTextColor());
        }
    }

    public void setLineVisible(boolean visible) {
        ViewUtils.setVisible(lineView, visible);
    }

    private boolean hasUnplayedAudio(List<ChatMessage> chatMessages) {
        // Only the first element of the list is checked, and an empty list means no unplayed
        // audio.
        return chatMessages.size() > 0 && chatMessages.get(0) instanceof VoiceMessage && !((VoiceMessage)chatMessages.get(0)).play;
    }

    private boolean isLastFromSelf(List<ChatMessage> list) {
        // An empty list counts as from self, so it never gets the tips color. The sender id is
        // compared case-insensitively with the login user id.
        return list.size() == 0
                || (!TextUtils.isEmpty(list.get(0).from)
                && list.get(0).from.equalsIgnoreCase(AccountManager.getInstance().getLoginUserId(getContext())));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public Session getSession() {
        return session;
    }

}
