package com.selnotro.atwork.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.foreverht.cache.BingReplyCache;
import com.foreverht.cache.UserCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.AgreementCallback;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.BaseMessage;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.BingAckPost;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.undo.DeleteReplyRequest;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.manager.model.ContactNameBinder;
import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.modules.bing.model.BingDirection;
import com.selnotro.atwork.modules.bing.model.BingItem;
import com.selnotro.atwork.modules.bing.util.BingBroadcasts;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login user's bings: loading them from the server (and keeping the loaded ones by id),
 * confirming, reading and flagging one, its replies (loading, sending, taking back), and showing
 * the names of the people in them.
 */
public class BingManager {

    /**
     * One instance for the whole app, made when the class loads.
     */
    private static final BingManager INSTANCE = new BingManager();

    /**
     * Loaded bings by id; every access holds this map's lock because loads finish on callback
     * threads.
     */
    private final Map<String, BingItem> mBings = new HashMap<>();

    public static BingManager getInstance() {
        return INSTANCE;
    }

    /** Told whether the server took a change. */
    public interface ActionListener {

        void onSuccess();

        void onError(int errorCode, String errorMsg);
    }

    /** Gets a bing's replies, on the main thread. */
    public interface RepliesListener {

        void onLoaded(List<ChatMessage> replies);
    }

    /** The bings of the direction from the server, the latest first. */
    public void loadBings(Context context, BingDirection direction, ApiCallback<List<BingItem>> callback) {
        BingApi.queryBings(context, direction, new ApiCallback<List<BingItem>>() {
            @Override
            public void onSuccess(List<BingItem> bings) {
                // A bing loaded again replaces the kept object, so holders of the old object no
                // longer see the kept one.
                synchronized (mBings) {
                    for (BingItem bing : bings) {
                        mBings.put(bing.mBingId, bing);
                    }
                }
                // The caller gets the same objects that are now kept, so changes it makes show in
                // getBing.
                callback.onSuccess(bings);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /** The bing as last loaded, or null. */
    public BingItem getBing(Context context, String bingId) {
        synchronized (mBings) {
            return mBings.get(bingId);
        }
    }

    /** Confirms the bing for the login user on the server and takes the server's confirmations. */
    public void confirmBing(BingItem item, AgreementCallback callback) {
        BingApi.confirmBing(AtworkApplication.appContext, item.mBingId, new ApiCallback<BingItem>() {
            @Override
            public void onSuccess(BingItem confirmed) {
                // Only the confirmations are taken from the server's answer; the item's other
                // fields stay.
                item.confirmedUserIds = confirmed.confirmedUserIds;
                // The screens are refreshed before the callback runs.
                BingDetailFragment.broadcastRefreshUI();
                BingBroadcasts.sendRefreshAdapter();
                callback.onSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /** Notes on the server that the login user has read the bing and its replies so far. */
    public void markRead(String bingId) {
        BingApi.markRead(AtworkApplication.appContext, bingId, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failure is only reported; nothing is retried.
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Only tells the listener; nothing kept here changes.
     */
    public void setFlag(String bingId, String domainId, boolean flag, ActionListener listener) {
        BingApi.setFlag(AtworkApplication.appContext, bingId, flag, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                listener.onSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                listener.onError(errorCode, errorMsg);
            }
        });
    }

    /** The bing's replies from the server; none when they could not be loaded. */
    public void loadReplies(Context context, String bingId, RepliesListener listener) {
        BingApi.queryReplies(context, bingId, new ApiCallback<List<ChatMessage>>() {
            @Override
            public void onSuccess(List<ChatMessage> replies) {
                listener.onLoaded(replies);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
                // The listener gets an empty list on failure too, so it cannot tell a failure from
                // a bing without replies.
                listener.onLoaded(Collections.emptyList());
            }
        });
    }

    /** Keeps the bing's replies in the reply cache. */
    public void saveReplies(Context context, BingItem item, List<ChatMessage> replies) {
        // The loop walks a copy, so the given list can change while replies are added.
        for (ChatMessage reply : new ArrayList<>(replies)) {
            BingReplyCache.getInstance().addReply(item.mBingId, reply);
        }
    }

    /** The login user has seen the bing's replies: none of them is new any more. */
    public void refreshBing(String bingId) {
        BingItem bing = getBing(AtworkApplication.appContext, bingId);
        if (bing != null) {
            // Repliers move from ackUserIds into readUserIds with no duplicates; only the kept
            // object changes, and nothing goes to the server.
            for (String replier : bing.ackUserIds) {
                if (!bing.readUserIds.contains(replier)) {
                    bing.readUserIds.add(replier);
                }
            }
            bing.ackUserIds.clear();
            bing.pending = false;
        }
    }

    /** Sends the login user's reply to the bing it is addressed to (its "to"). */
    public void sendMessage(ChatMessage reply) {
        // Sending is set before the request so the reply shows as on its way.
        reply.chatStatus = SendStatus.Sending;
        List<String> atUserIds = new ArrayList<>();
        // Only text replies carry mentions; any other reply is sent with an empty list.
        if (reply instanceof TextChatMessage && ((TextChatMessage) reply).atUsers != null) {
            for (UserHandleInfo user : ((TextChatMessage) reply).atUsers) {
                atUserIds.add(user.mUserId);
            }
        }
        BingApi.sendReply(AtworkApplication.appContext, reply, atUserIds, new ApiCallback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage sent) {
                reply.chatStatus = SendStatus.Sended;
                // The server's delivery time replaces the local one.
                reply.deliveryTime = sent.deliveryTime;
                BingBroadcasts.sendRefreshBingReplyLightly();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
                // Marks the reply Not_Send and broadcasts it so it can be resent.
                replyFailed(reply);
            }
        });
    }

    /** Sends a request about the login user's replies: taking one back. */
    public void sendMessage(BaseMessage message) {
        // Any other message is ignored without a word.
        if (!(message instanceof DeleteReplyRequest)) {
            return;
        }
        DeleteReplyRequest request = (DeleteReplyRequest) message;
        BingApi.deleteReply(AtworkApplication.appContext, request.mBingId, request.mReplyId, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // A list of one, since the cache and the broadcast take lists.
                List<String> ids = new ArrayList<>();
                ids.add(request.mReplyId);
                BingReplyCache.getInstance().removeReplies(request.mBingId, ids);
                BingDetailFragment.broadcastUndoReply(ids);
                BingDetailFragment.broadcastUndoSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
                // Ends the wait all the same; the reply stays listed.
                BingDetailFragment.broadcastUndoSuccess();
            }
        });
    }

    /** The reply did not get to the server: it shows as not sent, for a resend. */
    public void replyFailed(ChatMessage reply) {
        reply.chatStatus = SendStatus.Not_Send;
        // Receivers must register this exact action string.
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("ACTION_SEND_REPLY_FAILED"));
    }

    /** The repliers that the post acknowledges are seen: the bing lists show them so. */
    public void handleBingAck(BingAckPost post) {
        refreshBing(post.bingFrom);
        BingBroadcasts.sendRefreshAdapter();
    }

    /**
     * Shows the user's name in the binder's text view, put into its format when it has one: the
     * name the server sent with the bings, else the login user's kept name, else the user id.
     */
    public void showContactName(ContactNameBinder binder) {
        Context context = AtworkApplication.appContext;
        User user = UserCache.getInstance().getUser(binder.mUserId);
        // Falls back to the login user's kept account only for the login user's own id, and only
        // when UserCache has no entry.
        if (user == null && binder.mUserId != null && binder.mUserId.equals(AtworkApplication.getLoginUserId(context))) {
            user = AccountManager.getInstance().getLoginUser(context);
        }
        // With no user or no show name the id is shown; a format gets the name as its one
        // argument.
        String name = user == null || user.getShowName() == null ? binder.mUserId : user.getShowName();
        binder.mTextView.setText(binder.mFormat == null ? name : String.format(binder.mFormat, name));
    }

    /** Shows the name of the reply's sender. */
    public void showReplierName(TextView textView, ChatMessage reply, String bingId) {
        showContactName(ContactNameBinder.newInstance().setTextView(textView).setUserId(reply.from));
    }
}
