package com.selnotro.atwork.modules.chat.data;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages of a session, from the server.
 */
public class ChatDataManager {

    /** Gets the messages, the latest first; an empty list when they could not be had. */
    public interface LoadMessagesListener {
        void onLoaded(List<ChatMessage> messages);
    }

    /** Gets the search's id and the messages found. */
    public interface SearchMessagesListener {
        void onFound(String searchId, List<ChatMessage> messages);
    }

    /**
     * There is one instance, so a state kept by any screen is seen by every later load.
     */
    private static final ChatDataManager INSTANCE = new ChatDataManager();

    /** Messages whose state changed on this device (a red envelope grabbed, expired), by id. */
    private final Map<String, ChatMessage> mUpdatedMessages = new HashMap<>();

    public static ChatDataManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the message's new state on this device. */
    public synchronized void updateMessage(ChatMessage message) {
        // Keyed by deliveryId, so a later state of the same message replaces the earlier one.
        mUpdatedMessages.put(message.deliveryId, message);
    }

    /** The session's messages whose text contains the keyword; the listener runs on the main thread. */
    public void searchMessages(Context context, String searchId, String keyword, String sessionId, SearchMessagesListener listener) {
        // The search runs over a full load of the session. A failed load finds nothing. The
        // keyword must not be null, and matching is case-sensitive.
        loadMessages(context, sessionId, messages -> {
            List<ChatMessage> found = new ArrayList<>();
            for (ChatMessage message : messages) {
                String content = message.getSearchableContent();
                if (content != null && content.contains(keyword)) {
                    found.add(message);
                }
            }
            listener.onFound(searchId, found);
        });
    }

    /** Loads the session's messages; the listener runs on the main thread. */
    public void loadMessages(Context context, String sessionId, LoadMessagesListener listener) {
        MessageApi.queryMessages(context, sessionId, new ApiCallback<List<ChatMessage>>() {
            @Override
            public void onSuccess(List<ChatMessage> messages) {
                // This works on a copy, so the list given by the API is left as it is.
                List<ChatMessage> merged = new ArrayList<>(messages);
                // Same lock as updateMessage, so the map is never read while it is written.
                synchronized (ChatDataManager.this) {
                    for (int i = 0; i < merged.size(); i++) {
                        ChatMessage updated = mUpdatedMessages.get(merged.get(i).deliveryId);
                        if (updated != null) {
                            // The kept state takes the server copy's place at the same index, so
                            // the order stays the server's.
                            merged.set(i, updated);
                        }
                    }
                }
                listener.onLoaded(merged);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failure looks like an empty session to the listener.
                listener.onLoaded(new ArrayList<>());
            }
        });
    }
}
