/*
 * Loads the login user's discussions once, in onCreate, and keeps them in two places:
 * mDiscussions, which the click handler reads by position, and the adapter, which draws the rows.
 * Both are filled from the same callback list in the same order, so row n always stands for
 * mDiscussions.get(n). A tap builds a ChatSession of type Discussion from that entry and hands it
 * to ChatManager before ChatDetailActivity is started for the same discussion id.
 */
package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionNetService;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.manager.ChatManager;
import com.selnotro.atwork.modules.chat.model.ChatSession;
import com.selnotro.atwork.modules.group.adaptar.DiscussionSelectAdapter;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user's discussions (group chats) from the server, rows of DiscussionSelectAdapter; a
 * tap opens its chat.
 */
public class DiscussionListActivity extends BaseActivity {

    /**
     * Mirrors the adapter's rows so a tapped position can be turned back into its Discussion; it
     * must keep the adapter's order.
     */
    private final List<Discussion> mDiscussions = new ArrayList<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, DiscussionListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.title_discussion);
        ListView listView = findViewById(R.id.title_list_view);
        DiscussionSelectAdapter adapter = new DiscussionSelectAdapter(this);
        listView.setAdapter(adapter);
        // Until the query answers, mDiscussions is empty, so the position lookup depends on the
        // adapter still being empty too.
        listView.setOnItemClickListener((parent, view, position, id) -> openChat(mDiscussions.get(position)));
        DiscussionNetService.getInstance().queryDiscussions(this, new ApiCallback<List<Discussion>>() {
            @Override
            public void onSuccess(List<Discussion> discussions) {
                // Both lists are cleared before adding, so a second answer replaces the rows
                // instead of appending and indexes stay aligned, e.g. three discussions give rows
                // 0 to 2 in both.
                mDiscussions.clear();
                mDiscussions.addAll(discussions);
                adapter.clear();
                adapter.addAll(discussions);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    private void openChat(Discussion discussion) {
        // The domain id comes from the logged-in account, while the name and organisation id come
        // from the discussion itself.
        ChatSession chatSession = ChatSession.newInstance().setType(SessionType.Discussion).setIdentifier(discussion.discussionId)
                .setDomainId(AccountManager.getInstance().getLoginDomainId(this)).setName(discussion.mName).setOrgId(discussion.mOrgId);
        // The session is entered first, then the chat screen is opened with the same discussionId.
        ChatManager.getInstance().enterChatSession(chatSession);
        startActivity(ChatDetailActivity.newIntent(this, discussion.discussionId));
    }
}
