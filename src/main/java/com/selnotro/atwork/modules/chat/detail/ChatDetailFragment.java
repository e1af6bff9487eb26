package com.selnotro.atwork.modules.chat.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.audio.ChatRefreshHelper;
import com.selnotro.atwork.modules.chat.service.SessionManager;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A session's messages, the oldest at the top, and sending a text into it (and the messages it was
 * opened with, such as cards). Opening it reads the session on the server, so its unread count goes.
 */
public class ChatDetailFragment extends BaseFragment {

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(mActivity);
    }

    private final List<ChatMessage> mMessages = new ArrayList<>();

    private Session mSession;

    private String mLoginUserId;

    private MessageAdapter mAdapter;

    private EditText mInputView;

    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.notifyDataSetChanged();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_detail, container, false);
    }

    @Override
    protected void initViews(View view) {
        String sessionId = getArguments().getString(ChatDetailActivity.DATA_IDENTIFIER);
        mSession = SessionManager.getSession(sessionId);
        if (mSession == null) {
            finish();
            return;
        }
        mLoginUserId = AtworkApplication.getLoginUserId(mActivity);
        ChatDetailActivity.sCurrentChatId = sessionId;

        ((TextView) view.findViewById(R.id.title_bar_common_title)).setText(KeyboardUtils.getSessionTitle(mSession));
        view.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        mAdapter = new MessageAdapter();
        ((ListView) view.findViewById(R.id.chat_detail_list_view)).setAdapter(mAdapter);
        mInputView = view.findViewById(R.id.chat_detail_input);
        view.findViewById(R.id.chat_detail_send).setOnClickListener(v -> send());

        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mRefreshReceiver, new IntentFilter(ChatRefreshHelper.ACTION_REFRESH_CHAT));
        sendGivenMessages();
        loadMessages();
    }

    /**
     * Sends the messages that the chat was opened with into this session, once: the arguments
     * lose them, so a recreated screen does not send them again.
     */
    @SuppressWarnings("unchecked")
    private void sendGivenMessages() {
        List<ChatMessage> messages = (List<ChatMessage>) getArguments().getSerializable(ChatDetailActivity.DATA_MESSAGES);
        getArguments().remove(ChatDetailActivity.DATA_MESSAGES);
        if (messages == null) {
            return;
        }
        for (ChatMessage message : messages) {
            if (message instanceof ChatPostMessage) {
                ChatPostMessage postMessage = (ChatPostMessage) message;
                postMessage.to = mSession.identifier;
                postMessage.mToType = SessionType.Discussion.equals(mSession.type) ? ChatType.Discussion : ChatType.User;
                mMessages.add(postMessage);
                SessionManager.sendMessage(mSession, postMessage);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void loadMessages() {
        MessageApi.queryMessages(mActivity, mSession.identifier, new ApiCallback<List<ChatMessage>>() {
            @Override
            public void onSuccess(List<ChatMessage> messages) {
                List<ChatMessage> oldestFirst = new ArrayList<>(messages);
                Collections.reverse(oldestFirst);
                // Messages sent while loading stay after the loaded ones.
                for (ChatMessage message : mMessages) {
                    if (!containsMessage(oldestFirst, message.deliveryId)) {
                        oldestFirst.add(message);
                    }
                }
                mMessages.clear();
                mMessages.addAll(oldestFirst);
                mAdapter.notifyDataSetChanged();
                readSession();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    private static boolean containsMessage(List<ChatMessage> messages, String deliveryId) {
        for (ChatMessage message : messages) {
            if (message.deliveryId.equals(deliveryId)) {
                return true;
            }
        }
        return false;
    }

    /** The server counts the session as read now; the session list drops its unread count. */
    private void readSession() {
        MessageApi.readSession(mActivity, mSession.identifier, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                mSession.setNewMessageCount(0);
                ChatRefreshHelper.refreshChatList();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleCommonError(errorCode, errorMsg);
            }
        });
    }

    private void send() {
        String text = mInputView.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        TextChatMessage message = TextChatMessage.newSendMessage(text, mLoginUserId, mSession.identifier);
        mMessages.add(message);
        mAdapter.notifyDataSetChanged();
        mInputView.setText("");
        SessionManager.sendMessage(mSession, message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(mRefreshReceiver);
        if (mSession != null && mSession.identifier.equals(ChatDetailActivity.sCurrentChatId)) {
            ChatDetailActivity.sCurrentChatId = null;
        }
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public ChatMessage getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
            ChatMessage message = getItem(position);
            boolean mine = mLoginUserId != null && mLoginUserId.equals(message.from);
            ((LinearLayout) view).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);

            TextView nameView = view.findViewById(R.id.chat_message_name);
            // A one-to-one chat needs no names; a discussion names who wrote what.
            nameView.setVisibility(!mine && SessionType.Discussion.equals(mSession.type) ? View.VISIBLE : View.GONE);
            nameView.setText(message.mMyName);
            ((TextView) view.findViewById(R.id.chat_message_text))
                    .setText(message instanceof ChatPostMessage ? ((ChatPostMessage) message).getSessionShowText() : "");
            view.findViewById(R.id.chat_message_status).setVisibility(SendStatus.Not_Send.equals(message.chatStatus) ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.chat_message_status)).setText(R.string.chat_send_failed);
            return view;
        }
    }
}
