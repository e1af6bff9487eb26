/*
 * Loads the login user's sessions once into mSessions, which both the SessionListAdapter and the
 * tap handler use, so row n stands for mSessions.get(n). A tap enters that session in ChatManager,
 * then opens ChatDetailActivity with the session's identifier and the action's messages. The
 * picker then finishes, so going back from the chat skips it.
 */
package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.adapter.SessionListAdapter;
import com.selnotro.atwork.modules.chat.manager.ChatManager;
import com.selnotro.atwork.modules.chat.model.ChatSession;
import com.selnotro.atwork.modules.chat.service.SessionManager;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the chat that messages go to (the TransferMessageControlAction's messages): the login
 * user's sessions from the server, each a SessionItemView. A tap opens that chat, which sends them.
 */
public class TransferMessageActivity extends BaseActivity {

    public static final String DATA_TRANSFER_MESSAGE = "DATA_TRANSFER_MESSAGE";

    /**
     * A single shared instance, so callers build the intent with
     * TransferMessageActivity.Companion.getIntent.
     */
    public static final Companion Companion = new Companion();

    private final List<Session> mSessions = new ArrayList<>();

    private TransferMessageControlAction mAction;

    /** Makes the intents of the screen. */
    public static class Companion {

        public Intent getIntent(Context context, TransferMessageControlAction action) {
            Intent intent = new Intent(context, TransferMessageActivity.class);
            intent.putExtra(DATA_TRANSFER_MESSAGE, action);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as the application context.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        mAction = getIntent().getParcelableExtra(DATA_TRANSFER_MESSAGE);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.transfer_message_title);
        ListView listView = findViewById(R.id.title_list_view);
        // The adapter is given mSessions, and onSuccess refills that same list and then only
        // notifies the adapter.
        SessionListAdapter adapter = new SessionListAdapter(mSessions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> sendTo(mSessions.get(position)));
        SessionManager.loadSessions(this, new ApiCallback<List<Session>>() {
            @Override
            public void onSuccess(List<Session> sessions) {
                // Clearing first makes a second answer replace the rows rather than append,
                // keeping positions aligned with mSessions.
                mSessions.clear();
                mSessions.addAll(sessions);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    private void sendTo(Session session) {
        // The session is entered before the chat starts; the messages travel in the intent, and
        // finish removes the picker from the back stack.
        ChatManager.getInstance().enterChatSession(ChatSession.of(session));
        startActivity(ChatDetailActivity.getIntentWithMessages(this, session.identifier, mAction.getSendMessageList()));
        finish();
    }
}
