/*
 * The shown sessions live in mSessions, which the adapter reads. showSessions replaces its
 * contents from one of two sources: the server load in refreshView, or SessionManager's in-memory
 * copy when a local refresh broadcast arrives. refreshView runs each time the tab becomes visible
 * again through onHiddenChanged. The broadcast receiver is registered in initViews and
 * unregistered in onDestroy.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.audio.ChatRefreshHelper;
import com.selnotro.atwork.modules.chat.adapter.SessionListAdapter;
import com.selnotro.atwork.modules.chat.manager.ChatManager;
import com.selnotro.atwork.modules.chat.model.ChatSession;
import com.selnotro.atwork.modules.chat.service.SessionManager;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The sessions tab: the login user's chats, the latest first, each a SessionItemView. A tap
 * opens the chat. The list loads from the server each time the tab shows.
 */
public class ChatListFragment extends BaseFragment {

    /**
     * The adapter's backing list. It is refilled in place so the adapter keeps the same reference,
     * and item clicks look it up by position.
     */
    private final List<Session> mSessions = new ArrayList<>();

    private SessionListAdapter mAdapter;

    private ListView mListView;

    private View mEmptyView;

    /**
     * Redraws from the sessions in memory without asking the server; getSessions already returns
     * them latest first.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSessions(SessionManager.getSessions());
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_list, container, false);
    }

    @Override
    protected void initViews(View view) {
        mListView = view.findViewById(R.id.chat_list_view);
        mEmptyView = view.findViewById(R.id.chat_list_empty);
        mAdapter = new SessionListAdapter(mSessions);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, itemView, position, id) -> openSession(mSessions.get(position)));
        // Registered through the activity and unregistered through the application context.
        // LocalBroadcastManager keeps one instance per application, so both calls reach the same
        // manager.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mRefreshReceiver, new IntentFilter(ChatRefreshHelper.ACTION_REFRESH_CHAT_LIST));
    }

    @Override
    public void refreshView() {
        SessionManager.loadSessions(mActivity, new ApiCallback<List<Session>>() {
            @Override
            public void onSuccess(List<Session> sessions) {
                showSessions(sessions);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
                // Falls back to the sessions last kept in memory. The list is empty if no load has
                // succeeded yet.
                showSessions(SessionManager.getSessions());
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshView();
        }
    }

    private void showSessions(List<Session> sessions) {
        // A load or a broadcast can arrive before initViews has created the adapter and views;
        // nothing is shown then.
        if (mAdapter == null) {
            return;
        }
        mSessions.clear();
        mSessions.addAll(sessions);
        mAdapter.notifyDataSetChanged();
        // An empty list hides the list view and shows the empty view in its place.
        mListView.setVisibility(sessions.isEmpty() ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openSession(Session session) {
        // The session is made known to ChatManager, with its unread count set to zero, before the
        // chat screen opens with its identifier.
        ChatManager.getInstance().enterChatSession(ChatSession.of(session));
        startActivity(ChatDetailActivity.newIntent(mActivity, session.identifier));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(mRefreshReceiver);
    }
}
