package com.selnotro.atwork.modules.chat.manager;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.modules.chat.data.ChatDataManager;
import com.selnotro.atwork.modules.bing.model.BingDirection;
import com.selnotro.atwork.modules.bing.model.BingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the login user's bings (sent and received) by their text.
 */
public class BingSearchManager {

    /** Gets the search's id and the bings found, on the main thread. */
    public interface OnSearchResultListener {
        void onResult(String searchId, List<ShowListItem> result);
    }

    private static final BingSearchManager INSTANCE = new BingSearchManager();

    public static BingSearchManager getInstance() {
        return INSTANCE;
    }

    /** The bings whose text contains the keyword; none when they could not be loaded. */
    public void search(Context context, String searchId, String keyword, OnSearchResultListener listener) {
        BingApi.queryBings(context, BingDirection.ALL, new ApiCallback<List<BingItem>>() {
            @Override
            public void onSuccess(List<BingItem> bings) {
                List<ShowListItem> result = new ArrayList<>();
                for (BingItem bing : bings) {
                    if (bing.mContent != null && bing.mContent.contains(keyword)) {
                        result.add(new SearchBingItem(bing));
                    }
                }
                listener.onResult(searchId, result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                listener.onResult(searchId, new ArrayList<>());
            }
        });
    }

    /** Keeps the new state of a bing's message (a reply's file) on this device. */
    public void saveMessage(Context context, ChatMessage message) {
        ChatDataManager.getInstance().updateMessage(message);
    }
}
