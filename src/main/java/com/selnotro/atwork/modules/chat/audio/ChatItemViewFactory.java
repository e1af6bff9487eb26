/*
 * Maps a chat message both to a new view that renders it and to an integer view type, with both
 * methods walking the same sequence of checks where the first match returns. The system-display
 * flag is checked first, then burn messages, then the message type. Most types are split by
 * whether ChatMessageUtils places the message on the left or the right. Some types look deeper
 * into the message: the gif flag, the article count, the share type string, whether an audio
 * meeting is active, and the meeting notice bubble style. When nothing matches, createItemView
 * logs the message and returns null, while getItemViewType returns -1.
 */
package com.selnotro.atwork.modules.chat.audio;

import android.content.Context;
import android.view.View;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.meeting.MeetingNoticeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AudioMeetingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatCommand;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostFactory;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostFactory.ShareType;
import com.selnotro.atwork.infrastructure.utils.JsonUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil2;
import com.selnotro.atwork.modules.chat.component.chat.HistoryDividerView;
import com.selnotro.atwork.modules.chat.component.chat.LeftBingTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftBingVoiceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftBurnChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftBusinessCardShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftESpaceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftFileChatDetailView;
import com.selnotro.atwork.modules.chat.component.chat.LeftGifChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftImageChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftLinkShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftMeetingNoticeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftMicroVideoChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftMultipartChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftOrgInviteShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftRedEnvelopeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftVoiceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftVoipChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.MeetingNoticeItemView;
import com.selnotro.atwork.modules.chat.component.chat.MultiImageArticleItemView;
import com.selnotro.atwork.modules.chat.component.chat.RedEnvelopeNoticeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RedEnvelopeRollbackNoticeView;
import com.selnotro.atwork.modules.chat.component.chat.RightBingTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightBingVoiceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightBurnChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightBusinessCardShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightESpaceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightFileChatDetailItem;
import com.selnotro.atwork.modules.chat.component.chat.RightGifChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightImageChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightLinkShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightMeetingNoticeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightMicroVideoChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightMultipartChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightOrgInviteShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightRedEnvelopeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightVoiceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightVoipChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.SingleImageArticleItemView;
import com.selnotro.atwork.modules.chat.component.chat.SystemChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.TemplateMessageView;
import com.selnotro.atwork.utils.ChatMessageUtils;

/**
 * All members are static, so the class is used without an instance.
 */
public class ChatItemViewFactory {

    /**
     * View type numbers returned by getItemViewType, mostly as left/right pairs for one kind of
     * message; every name has a distinct value, and together they cover 0 to 42 with no gaps.
     */
    public static int VIEW_TYPE_LEFT_TEXT = 0;
    public static int VIEW_TYPE_RIGHT_TEXT = 1;
    public static int VIEW_TYPE_LEFT_IMAGE = 2;
    public static int VIEW_TYPE_RIGHT_IMAGE = 3;
    public static int VIEW_TYPE_LEFT_VOICE = 4;
    public static int VIEW_TYPE_RIGHT_VOICE = 5;
    public static int VIEW_TYPE_LEFT_FILE = 6;
    public static int VIEW_TYPE_RIGHT_FILE = 7;
    public static int VIEW_TYPE_SINGLE_ARTICLE = 8;
    public static int VIEW_TYPE_MULTI_ARTICLE = 9;
    /**
     * SYSTEM is shared by four cases: the shown-as-system flag, the System message type, an
     * Article with an empty article list, and an audio meeting that is not active.
     */
    public static int SYSTEM = 10;
    public static int VIEW_TYPE_HISTORY_DIVIDER = 11;
    public static int VIEW_TYPE_LEFT_GIF = 12;
    public static int VIEW_TYPE_RIGHT_GIF = 13;
    public static int VIEW_TYPE_LEFT_LINK_SHARE = 14;
    public static int VIEW_TYPE_RIGHT_LINK_SHARE = 15;
    public static int VIEW_TYPE_LEFT_MICRO_VIDEO = 16;
    public static int VIEW_TYPE_RIGHT_MICRO_VIDEO = 17;
    public static int VIEW_TYPE_LEFT_ESPACE = 18;
    public static int VIEW_TYPE_RIGHT_ESPACE = 19;
    public static int VIEW_TYPE_LEFT_BUSINESS_CARD = 20;
    public static int VIEW_TYPE_RIGHT_BUSINESS_CARD = 21;
    public static int VIEW_TYPE_LEFT_ORG_INVITE = 22;
    public static int VIEW_TYPE_RIGHT_ORG_INVITE = 23;
    public static int VIEW_TYPE_RIGHT_VOIP = 24;
    public static int VIEW_TYPE_LEFT_VOIP = 25;
    public static int VIEW_TYPE_LEFT_BURN = 26;
    public static int VIEW_TYPE_RIGHT_BURN = 27;
    public static int VIEW_TYPE_LEFT_MULTIPART = 28;
    public static int VIEW_TYPE_RIGHT_MULTIPART = 29;
    public static int VIEW_TYPE_TEMPLATE = 30;
    public static int VIEW_TYPE_LEFT_BING_TEXT = 31;
    public static int VIEW_TYPE_LEFT_BING_VOICE = 32;
    public static int VIEW_TYPE_RIGHT_BING_TEXT = 33;
    public static int VIEW_TYPE_RIGHT_BING_VOICE = 34;
    public static int VIEW_TYPE_MEETING_NOTICE_ITEM = 35;
    public static int VIEW_TYPE_LEFT_MEETING_NOTICE = 36;
    public static int VIEW_TYPE_RIGHT_MEETING_NOTICE = 37;
    public static int VIEW_TYPE_LEFT_RED_ENVELOPE = 38;
    public static int VIEW_TYPE_RIGHT_RED_ENVELOPE = 39;
    public static int VIEW_TYPE_RESERVED = 42;

    /**
     * These two are declared after VIEW_TYPE_RESERVED but take 40 and 41, which keeps the
     * numbering contiguous up to 42.
     */
    public static int VIEW_TYPE_RED_ENVELOPE_GRABBED = 40;
    public static int VIEW_TYPE_RED_ENVELOPE_ROLLBACK = 41;

    /**
     * Builds a fresh view on each call. Only the Article and TEMPLATE branches pass the session to
     * the view. A message whose type branch finds no matching side or subtype falls through the
     * remaining type checks, none of which match, and ends at the null return.
     */
    public static View createItemView(Context context, ChatMessage chatMessage, Session session) {

        // Checked before the message type, so a message flagged for system display gets the system
        // view whatever its actual type.
        if(chatMessage.isShownAsSystem()) {
            return new SystemChatItemView(context);
        }

        // Burn messages take priority over their own type; a burn message on neither side falls
        // through to the type checks below.
        if(chatMessage.isBurnMessage()) {

            if(isRightMessage(chatMessage)) {
                return new RightBurnChatItemView(context);

            } else if(isLeftMessage(chatMessage)){
                return new LeftBurnChatItemView(context);
            }
        }

        // Each two-sided branch returns only when one of the side helpers accepts the message;
        // otherwise control continues to the next type check.
        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.File)) {
            if(isRightMessage(chatMessage)) {
                return new RightFileChatDetailItem(context);

            } else if(isLeftMessage(chatMessage)){
                return new LeftFileChatDetailView(context);
            }
        }

        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.Text)) {
            if(isLeftMessage(chatMessage)) {
                return new LeftTextChatItemView(context);

            } else if(isRightMessage(chatMessage)) {
                return new RightTextChatItemView(context);
            }
        }

        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.Image)) {
            if(isRightMessage(chatMessage)) {

                // Only ChatCommand messages can carry the gif flag (see isGifMessage), so every
                // other image message gets the still image view.
                if(isGifMessage(chatMessage)) {
                    return new RightGifChatItemView(context);
                }

                return new RightImageChatItemView(context);

            } else if(isLeftMessage(chatMessage)){

                if(isGifMessage(chatMessage)) {
                    return new LeftGifChatItemView(context);
                }

                return new LeftImageChatItemView(context);
            }
        }

        // System-type messages reach here only when isShownAsSystem was false, and they still get
        // the system view.
        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.System)) {
            return new SystemChatItemView(context);

        }

        // Messages of unknown type reuse the plain text views on their side.
        if(chatMessage.getMessageType().equals(ChatMessage.MessageType.UNKNOWN)){
            if(isRightMessage(chatMessage)) {
                return new RightTextChatItemView(context);

            }else if(isLeftMessage(chatMessage)){
                return  new LeftTextChatItemView(context);
            }

        }


        // The history divider has no side, so it gets the same view regardless of who sent it.
        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.HistoryDivider)) {
            return new HistoryDividerView(context);
        }

        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.Voice)) {
            if(isRightMessage(chatMessage)) {
                return new RightVoiceChatItemView(context);

            } else if(isLeftMessage(chatMessage)) {
                return new LeftVoiceChatItemView(context);
            }
        }
        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.Article)) {

            // Precondition: a message of type Article must be an ArticleMessage; any other class
            // causes a ClassCastException in the cast.
            ArticleMessage articleMessage = (ArticleMessage) chatMessage;
            // One article gives the single-image layout and two or more give the multi-image
            // layout; an empty list (size 0) reaches the system view below.
            if(articleMessage.articles.size() == 1) {
                return new SingleImageArticleItemView(context, session);

            } else if (articleMessage.articles.size() > 1) {
                return new MultiImageArticleItemView(context, session);

            }

            return new SystemChatItemView(context);
        }

        if(chatMessage.getMessageType().equals(ChatMessage.MessageType.Share)) {

            // The share type string is read through a cast to ChatPostFactory and compared
            // case-insensitively with the ShareType names. A share type matching none of the three
            // ends at the null return, because no later branch handles Share.
            ChatPostFactory chatPostFactory = (ChatPostFactory) chatMessage;

            if(isRightMessage(chatMessage)) {
                if(ShareType.Link.toString().equalsIgnoreCase(chatPostFactory.getShareType())) {
                    return new RightLinkShareChatItemView(context);


                } else if (ShareType.BusinessCard.toString().equalsIgnoreCase(chatPostFactory.getShareType())) {

                    return new RightBusinessCardShareChatItemView(context);

                } else if (ShareType.OrgInviteBody.toString().equalsIgnoreCase(chatPostFactory.getShareType())) {

                    return new RightOrgInviteShareChatItemView(context);

                }
            }

            if(isLeftMessage(chatMessage)) {
                if(ShareType.Link.toString().equalsIgnoreCase(chatPostFactory.getShareType())) {
                    return new LeftLinkShareChatItemView(context);


                } else if (ShareType.BusinessCard.toString().equalsIgnoreCase(chatPostFactory.getShareType())) {
                    return new LeftBusinessCardShareChatItemView(context);

                } else if (ShareType.OrgInviteBody.toString().equalsIgnoreCase(chatPostFactory.getShareType())) {
                    return new LeftOrgInviteShareChatItemView(context);

                }
            }

        }

        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.MicroVideo)) {
            if (isRightMessage(chatMessage)) {
                return new RightMicroVideoChatItemView(context);

            } else if (isLeftMessage(chatMessage)) {
                return new LeftMicroVideoChatItemView(context);
            }
        }

        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.AUDIOMEETING)) {
            // Active meetings get a bubble, and any message that is not on the right gets the left
            // bubble without an isLeftMessage check. Inactive meetings are shown as system items.
            if (((AudioMeetingMessage)chatMessage).mIsActivity) {
                if (isRightMessage(chatMessage)) {
                    return new RightESpaceChatItemView(context);

                } else  {
                    return new LeftESpaceChatItemView(context);
                }
            } else {
                return new SystemChatItemView(context);
            }
        }

        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.VOIP)) {
            if (isRightMessage(chatMessage)) {
                return new RightVoipChatItemView(context);

            } else if (isLeftMessage(chatMessage)) {
                return new LeftVoipChatItemView(context);
            }
        }

        if(chatMessage.getMessageType().equals(ChatMessage.MessageType.MULTIPART)) {

            if(isRightMessage(chatMessage)) {
                return new RightMultipartChatItemView(context);

            } else if (isLeftMessage(chatMessage)) {
                return new LeftMultipartChatItemView(context);
            }
        }

        // Template messages get one view regardless of side, and it receives the session like the
        // article views do.
        if(chatMessage.getMessageType().equals(ChatMessage.MessageType.TEMPLATE)){
            return new TemplateMessageView(context,session);

        }

        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.BING_TEXT)) {
            if(isRightMessage(chatMessage)) {
                return new RightBingTextChatItemView(context);
            } else if (isLeftMessage(chatMessage)){
                return new LeftBingTextChatItemView(context);
            }
        }
        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.BING_VOICE)) {
            if(isRightMessage(chatMessage)) {
                return new RightBingVoiceChatItemView(context);
            } else if (isLeftMessage(chatMessage)){
               return new LeftBingVoiceChatItemView(context);
            }
        }

        if(chatMessage.getMessageType().equals(ChatMessage.MessageType.MEETING_NOTICE)) {
            // Bubble-style notices are split by side, with any message that is not on the left
            // placed on the right; other notices use MeetingNoticeItemView.
            if (((MeetingNoticeMessage)chatMessage).isBubbleStyle()) {
                if(isLeftMessage(chatMessage)) {
                    return new LeftMeetingNoticeChatItemView(context);
                } else  {
                    return new RightMeetingNoticeChatItemView(context);
                }
            } else {
                return new MeetingNoticeItemView(context);
            }
        }

        if(chatMessage.getMessageType().equals(ChatMessage.MessageType.RED_ENVELOP)) {
            if (isRightMessage(chatMessage)) {
                return new RightRedEnvelopeChatItemView(context);
            } else if (isLeftMessage(chatMessage)){
                return new LeftRedEnvelopeChatItemView(context);
            }
        }

        // The grabbed and rollback notices each use a single view without a side check.
        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.RED_ENVELOP_GRABBED)) {
            return new RedEnvelopeNoticeChatItemView(context);
        }

        //撤回红包提示
        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.RED_ENVELOP_ROLLBACK)) {
            return new RedEnvelopeRollbackNoticeView(context);
        }

        // The whole message is serialized to JSON for the error log; callers must cope with a null
        // view.
        LogUtil2.e("msg error", "null view? -> " + JsonUtils.toJson(chatMessage));

        return null;
    }

    /**
     * Returns the number for the same decision path that createItemView follows, so the number and
     * the built view correspond for the cases both resolve; returns -1 when nothing matches.
     */
    public static int getItemViewType(ChatMessage chatMessage) {

        if(chatMessage.isShownAsSystem()) {
            return SYSTEM;
        }

        if(chatMessage.isBurnMessage()) {

            if(isRightMessage(chatMessage)) {
                return VIEW_TYPE_RIGHT_BURN;

            } else if(isLeftMessage(chatMessage)){
                return VIEW_TYPE_LEFT_BURN;
            }
        }

        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.File)) {
            if(isRightMessage(chatMessage)) {
                return VIEW_TYPE_RIGHT_FILE;

            } else if(isLeftMessage(chatMessage)) {
               return VIEW_TYPE_LEFT_FILE;
            }

        }

        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.Text)) {
            if(isLeftMessage(chatMessage)) {
                return VIEW_TYPE_LEFT_TEXT;

            } else if(isRightMessage(chatMessage)) {
                return VIEW_TYPE_RIGHT_TEXT;
            }
        }

        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.Image)) {
            if(isRightMessage(chatMessage)) {

                if(isGifMessage(chatMessage)) {
                    return VIEW_TYPE_RIGHT_GIF;
                }

                return VIEW_TYPE_RIGHT_IMAGE;

            } else if(isLeftMessage(chatMessage)){

                if(isGifMessage(chatMessage)) {
                    return VIEW_TYPE_LEFT_GIF;
                }

                return VIEW_TYPE_LEFT_IMAGE;
            }
        }

        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.System)) {
            return SYSTEM;
        }

        if(chatMessage.getMessageType().equals(ChatMessage.MessageType.UNKNOWN)){
            if(isRightMessage(chatMessage)) {
                return VIEW_TYPE_RIGHT_TEXT;

            }else if(isLeftMessage(chatMessage)){
                return VIEW_TYPE_LEFT_TEXT;
            }

        }

        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.HistoryDivider)) {
            return VIEW_TYPE_HISTORY_DIVIDER;
        }

        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.Voice)) {
            if(isRightMessage(chatMessage)) {
                return VIEW_TYPE_RIGHT_VOICE;
            } else if(isLeftMessage(chatMessage)) {
                return VIEW_TYPE_LEFT_VOICE;
            }
        }
        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.Article)) {
            ArticleMessage articleMessage = (ArticleMessage) chatMessage;
            if(articleMessage.articles.size() == 1) {
                return VIEW_TYPE_SINGLE_ARTICLE;
            } else if (articleMessage.articles.size() > 1) {
                return VIEW_TYPE_MULTI_ARTICLE;
            }

            // An article message with an empty list maps to SYSTEM, in line with the system view
            // built for it in createItemView.
            return SYSTEM;
        }

        if(chatMessage.getMessageType().equals(ChatMessage.MessageType.Share)) {
            ChatPostFactory chatPostFactory = (ChatPostFactory) chatMessage;

            // Here the left side is checked before the right, while createItemView checks the
            // right first.
            if(isLeftMessage(chatMessage)) {

                if(ShareType.Link.toString().equalsIgnoreCase(chatPostFactory.getShareType())) {

                    return VIEW_TYPE_LEFT_LINK_SHARE;

                } else if (ShareType.BusinessCard.toString().equalsIgnoreCase(chatPostFactory.getShareType())) {

                    return VIEW_TYPE_LEFT_BUSINESS_CARD;

                } else if (ShareType.OrgInviteBody.toString().equalsIgnoreCase(chatPostFactory.getShareType())) {

                    return VIEW_TYPE_LEFT_ORG_INVITE;

                }
            }

            if(isRightMessage(chatMessage)) {
                if(ShareType.Link.toString().equalsIgnoreCase(chatPostFactory.getShareType())) {

                    return VIEW_TYPE_RIGHT_LINK_SHARE;

                } else if (ShareType.BusinessCard.toString().equalsIgnoreCase(chatPostFactory.getShareType())) {

                    return VIEW_TYPE_RIGHT_BUSINESS_CARD;

                } else if (ShareType.OrgInviteBody.toString().equalsIgnoreCase(chatPostFactory.getShareType())) {

                    return VIEW_TYPE_RIGHT_ORG_INVITE;

                }
            }

        }

        // From here on, most two-sided branches test only isLeftMessage and give every other
        // message the right-side number, so these types always return a number.
        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.MicroVideo)) {
            if (isLeftMessage(chatMessage)) {
                return VIEW_TYPE_LEFT_MICRO_VIDEO;

            } else  {
                return VIEW_TYPE_RIGHT_MICRO_VIDEO;
            }
        }

        if(chatMessage.getMessageType().equals(ChatMessage.MessageType.VOIP)) {
            if (isLeftMessage(chatMessage)) {
                return VIEW_TYPE_LEFT_VOIP;

            } else  {
                return VIEW_TYPE_RIGHT_VOIP;
            }
        }

        if(chatMessage.getMessageType().equals(ChatMessage.MessageType.MULTIPART)) {
            if (isLeftMessage(chatMessage)) {
                return VIEW_TYPE_LEFT_MULTIPART;

            } else  {
                return VIEW_TYPE_RIGHT_MULTIPART;
            }
        }

        // This check comes after MULTIPART here but before VOIP in createItemView; each branch
        // tests a different message type, so the order does not change the result.
        if(chatMessage.getMessageType().equals(ChatMessage.MessageType.AUDIOMEETING)) {
            if (((AudioMeetingMessage)chatMessage).mIsActivity) {
                if (isLeftMessage(chatMessage)) {
                    return VIEW_TYPE_LEFT_ESPACE;
                } else  {
                    return VIEW_TYPE_RIGHT_ESPACE;
                }
            } else {
                return SYSTEM;
            }
        }

        if(chatMessage.getMessageType().equals(ChatMessage.MessageType.TEMPLATE)){
            return VIEW_TYPE_TEMPLATE;
        }

        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.BING_TEXT)) {
            if(isLeftMessage(chatMessage)) {
                return VIEW_TYPE_LEFT_BING_TEXT;
            } else {
                return VIEW_TYPE_RIGHT_BING_TEXT;
            }
        }
        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.BING_VOICE)) {
            if(isLeftMessage(chatMessage)) {
                return VIEW_TYPE_LEFT_BING_VOICE;
            } else {
                return VIEW_TYPE_RIGHT_BING_VOICE;
            }
        }

        if(chatMessage.getMessageType().equals(ChatMessage.MessageType.MEETING_NOTICE)) {
            if (((MeetingNoticeMessage)chatMessage).isBubbleStyle()){
                if(isLeftMessage(chatMessage)) {
                    return VIEW_TYPE_LEFT_MEETING_NOTICE;
                } else  {
                    return VIEW_TYPE_RIGHT_MEETING_NOTICE;
                }
            } else {
                return VIEW_TYPE_MEETING_NOTICE_ITEM;
            }
        }

        if(chatMessage.getMessageType().equals(ChatMessage.MessageType.RED_ENVELOP)) {
            if(isLeftMessage(chatMessage)) {
                return VIEW_TYPE_LEFT_RED_ENVELOPE;
            } else {
                return  VIEW_TYPE_RIGHT_RED_ENVELOPE;
            }
        }

        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.RED_ENVELOP_GRABBED)) {
            return VIEW_TYPE_RED_ENVELOPE_GRABBED;
        }

        //撤回红包提示
        if (chatMessage.getMessageType().equals(ChatMessage.MessageType.RED_ENVELOP_ROLLBACK)) {
            return VIEW_TYPE_RED_ENVELOPE_ROLLBACK;
        }

        // Marks a message that no branch recognized, the counterpart of the null view from
        // createItemView.
        return -1;
    }

    /**
     * Any message that is not a ChatCommand reports false, even when its type is Image.
     */
    private static boolean isGifMessage(ChatMessage chatMessage) {
        if(chatMessage instanceof ChatCommand) {
            return ((ChatCommand)chatMessage).isGif;
        }

        return false;
    }

    /**
     * 是否是左侧消息
     */
    public static boolean isLeftMessage(ChatMessage chatMessage) {
        // Delegating to ChatMessageUtils keeps the side decision in one place for every two-sided
        // choice in both factory methods.
        return ChatMessageUtils.isLeftMessage(chatMessage);
    }

    /**
     * 是否是右侧消息
     */
    public static boolean isRightMessage(ChatMessage chatMessage) {
        return ChatMessageUtils.isRightMessage(chatMessage);
    }


}
