package com.selnotro.atwork.modules.chat.manager;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.foreverht.cache.BingReplyCache;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.manager.BingManager;
import com.selnotro.atwork.modules.bing.model.BingDirection;
import com.selnotro.atwork.modules.bing.model.BingItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches the login user's bings (sent and received) by their text, and by the text replies to
 * them that this device knows (sent or loaded here; the found bing then shows the reply).
 */
public class BingSearchManager {

    /** Gets the search's id and the bings found, on the main thread. */
    public interface OnSearchResultListener {
        void onResult(String searchId, List<ShowListItem> result);
    }

    /**
     * One instance for the process, so the known replies last as long as the app runs.
     */
    private static final BingSearchManager INSTANCE = new BingSearchManager();

    /** The known replies, by message id. */
    private final Map<String, ChatMessage> mReplies = new LinkedHashMap<>();

    public static BingSearchManager getInstance() {
        return INSTANCE;
    }

    /** The bings whose text contains the keyword; none when they could not be loaded. */
    public void search(Context context, String searchId, String keyword, OnSearchResultListener listener) {
        // ALL: both the bings sent and those received.
        BingManager.getInstance().loadBings(context, BingDirection.ALL, new ApiCallback<List<BingItem>>() {
            @Override
            public void onSuccess(List<BingItem> bings) {
                List<ShowListItem> result = new ArrayList<>();
                for (BingItem bing : bings) {
                    // A case-sensitive substring match. A bing with no content can still be found
                    // through a reply.
                    if (bing.mContent != null && bing.mContent.contains(keyword)) {
                        result.add(new SearchBingItem(bing));
                        // A bing found by its own text gets no reply attached, even if one also
                        // matches.
                        continue;
                    }
                    // The first matching reply in the map's insertion order.
                    ChatMessage reply = findReply(bing.mBingId, keyword);
                    if (reply != null) {
                        SearchBingItem item = new SearchBingItem(bing);
                        item.mChatMessage = reply;
                        result.add(item);
                    }
                }
                // The search id goes back with the result, so a caller can tell which search it
                // answers.
                listener.onResult(searchId, result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failed load looks the same as a search with no match: an empty list.
                listener.onResult(searchId, new ArrayList<>());
            }
        });
    }

    /**
     * Reads mReplies under the same lock as the methods that change it.
     */
    private synchronized ChatMessage findReply(String bingId, String keyword) {
        for (ChatMessage reply : mReplies.values()) {
            // A reply's "to" is the bing's id. Only text replies can match.
            if (bingId.equals(reply.to) && reply instanceof TextChatMessage && ((TextChatMessage) reply).text.contains(keyword)) {
                return reply;
            }
        }
        return null;
    }

    /** Knows the reply from now on. */
    public synchronized void addMessage(Context context, ChatMessage message) {
        // Keyed by delivery id, so the same message again replaces the old one and keeps its place
        // in the order.
        mReplies.put(message.deliveryId, message);
    }

    public void updateMessage(Context context, ChatMessage message) {
        addMessage(context, message);
    }

    /** Keeps the new state of a bing's message (a reply's file) on this device. */
    public void saveMessage(Context context, ChatMessage message) {
        addMessage(context, message);
    }

    /** Knows the bing's replies as the reply cache holds them now (taken back ones go). */
    public synchronized void refreshSession(String bingId) {
        // The bing's replies are dropped first, so any that the cache no longer holds, including
        // ones only added here, are gone afterwards.
        mReplies.values().removeIf(reply -> bingId.equals(reply.to));
        for (ChatMessage reply : BingReplyCache.getInstance().getReplies(bingId)) {
            mReplies.put(reply.deliveryId, reply);
        }
    }
}
