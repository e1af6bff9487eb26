/*
 * Static helpers shared by the Bing screens: turning a Bing item into a Session, reading Bing ids
 * from messages, picking short preview labels by message type, showing the watermark, and applying
 * an acknowledgement. ackBing is the one with side effects across modules: it writes the ack ids
 * to the database, edits the cached BingItem held by BingManager and, when asked, fires the
 * refresh broadcasts.
 */
package com.selnotro.atwork.modules.bing.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.foreverht.db.service.repository.BingDetailAckDbService;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.model.message.ConfirmedMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.BingAckPost;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AttachmentChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatCommand;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.BingManager;
import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.modules.bing.model.BingItem;
import com.selnotro.atwork.utils.TextViewUtils;
import com.selnotro.atwork.utils.watermark.WatermarkHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BingUtils {
    @NonNull
    public static Session toSession(BingItem item) {
        Session session = new Session();
        if (!StringUtils.isEmpty(item.mOrgCode)) {
            session.orgId = item.mOrgCode;
            session.type = SessionType.Discussion;
            session.identifier = item.receiverId;
        } else {
            session.type = SessionType.User;
        }

        return session;

    }

    /**
     * Bing messages carry their own id; any other message is taken to belong to the Bing named in
     * its to field.
     */
    public static String getBingId(ChatMessage chatMessage) {
        String bingId;
        if (chatMessage instanceof BingMessage) {
            bingId = ((BingMessage) chatMessage).mBingId;
        } else {
            bingId = chatMessage.to;
        }
        return bingId;
    }

    /**
     * Keeps input order and duplicates, one id per message.
     */
    public static List<String> getBingIds(List<BingMessage> messages) {
        List<String> bingIds = new ArrayList<>();
        for (BingMessage message : messages) {
            bingIds.add(message.mBingId);
        }
        return bingIds;
    }

    /**
     * Acts only when the account watermark setting equals show, ignoring case; the view is then
     * made visible, and context must be an Activity for the cast.
     */
    public static void showWatermark(Context context, View view) {
        if ("show".equalsIgnoreCase(AccountSettings.getInstance().getWatermarkStatus())) {
            view.setVisibility(View.VISIBLE);
            WatermarkHelper.showWatermark((Activity) context, view, null);
        }
    }

    /**
     * The Bing message wins when it is text or voice; any other Bing type falls through to the
     * chat message, whose type picks a fixed label or else its searchable content.
     */
    public static String getPreviewText(SearchBingItem searchItem) {
        if (null != searchItem.mBingMessage) {
            if (searchItem.mBingMessage instanceof BingTextMessage)
                return ((BingTextMessage) searchItem.mBingMessage).mContent;
            if (searchItem.mBingMessage instanceof BingVoiceMessage) {
                return AtworkApplication.getResourceString(R.string.bing_pop_label_voice);
            }
        }
        if (searchItem.mChatMessage instanceof AttachmentChatMessage) {
            return AtworkApplication.getResourceString(R.string.bing_pop_label_attachment);

        } else if (searchItem.mChatMessage instanceof VoiceMessage) {
            return AtworkApplication.getResourceString(R.string.bing_pop_label_voice);

        } else if (searchItem.mChatMessage instanceof ChatCommand) {
            // Command messages get the label resource named bing_pop_label_img, the same one
            // getMessageLabel uses.
            return AtworkApplication.getResourceString(R.string.bing_pop_label_img);
        } else if (searchItem.mChatMessage instanceof ConfirmedMessage) {
            return AtworkApplication.getResourceString(R.string.had_confirmed);
        } else {
            return searchItem.mChatMessage.getSearchableContent();
        }

    }

    // 同步本地的确认状态, 需要时刷新界面
    public static void ackBing(BingAckPost bingAckPost, boolean broadcast) {
        String bingId = bingAckPost.bingFrom;
        // Building a HashSet from the ack list stores each duplicate id once.
        BingDetailAckDbService.getInstance().updateAckIds(bingId, new HashSet<>(bingAckPost.ackIds));
        BingItem bingItem = BingManager.getInstance().getBing(AtworkApplication.appContext, bingId);
        if (null != bingItem) {
            bingItem.ackUserIds.removeAll(bingAckPost.ackIds);
            if (bingItem.pending && bingAckPost.ackIds.contains(bingItem.extra)) {
                bingItem.pending = false;
            }
        }

        // Refreshes the whole UI, the Bing count and the detail screen, then hands the post to
        // BingManager.
        if (broadcast) {
            BingBroadcasts.sendRefreshUiTotally();
            BingBroadcasts.sendRefreshBingCount();
            BingDetailFragment.broadcastRefreshUI();
            BingManager.getInstance().handleBingAck(bingAckPost);
        }


    }

    public static void setBlueText(TextView textview, String text) {
        TextViewUtils.setColoredText(textview, text, R.color.common_blue_bg);
    }

    /**
     * The checks run in this order and the first match wins; any other type, including null,
     * yields an empty string rather than null.
     */
    public static String getMessageLabel(ChatMessage msg) {
        String content = "";
        if (msg instanceof AttachmentChatMessage) {
            content = AtworkApplication.getResourceString(R.string.bing_pop_label_attachment);

        } else if (msg instanceof VoiceMessage) {
            content = AtworkApplication.getResourceString(R.string.bing_pop_label_voice);

        } else if (msg instanceof ChatCommand) {
            content = AtworkApplication.getResourceString(R.string.bing_pop_label_img);

        } else if (msg instanceof TextChatMessage) {
            content = ((TextChatMessage) msg).text;

        }

        return content;
    }
}
