/*
 * Loads the discussions once and marks those whose ids appear in the action's getSelectedIds as
 * picked, adding them to mSelected. Taps on the list go through onTap, which applies the limit or
 * the handle action before a pick. Picks made on the search screen arrive through the static
 * updateSelectedList, which reaches the live screen through sInstance. applySelection keeps
 * mSelected, the selection flags of the shown objects and the adapter in step, matching by
 * discussionId, and done returns mSelected with RESULT_OK.
 */
package com.selnotro.atwork.modules.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionNetService;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.group.adaptar.DiscussionRecyclerAdapter;
import com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction;
import com.selnotro.atwork.modules.group.util.SelectDiscussionAction;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks discussions of the login user, up to the control action's max; the search row opens
 * DiscussionSearchFragment. Done returns the picked ones as "DATA_DISCUSSION_LIST".
 */
public class SelectDiscussionListActivity extends BaseActivity {

    public static final String DATA_SELECT_CONTROL_ACTION = "DATA_SELECT_CONTROL_ACTION";

    public static final String DATA_DISCUSSION_LIST = "DATA_DISCUSSION_LIST";

    /**
     * Lets the search screen push picks back without a result; it is null when no picker is alive.
     */
    private static SelectDiscussionListActivity sInstance;

    private DiscussionSelectControlAction mAction;

    private final List<Discussion> mDiscussions = new ArrayList<>();

    /**
     * At most one entry per discussionId, because applySelection removes any entry with the id
     * before re-adding it; done hands this list back.
     */
    private final ArrayList<Discussion> mSelected = new ArrayList<>();

    private DiscussionRecyclerAdapter mAdapter;

    public static Intent getIntent(Context context, DiscussionSelectControlAction action) {
        Intent intent = new Intent(context, SelectDiscussionListActivity.class);
        intent.putExtra(DATA_SELECT_CONTROL_ACTION, action);
        return intent;
    }

    /** A discussion picked or unpicked on the search screen. */
    public static void updateSelectedList(Discussion discussion) {
        // With no live picker, a pick made on the search screen is simply dropped.
        if (sInstance != null) {
            sInstance.applySelection(discussion);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        setContentView(R.layout.activity_select_discussion);
        // Without the extra, a default action stands in, so later calls such as getMax and
        // getSelectedIds have an object to work on.
        mAction = getIntent().getParcelableExtra(DATA_SELECT_CONTROL_ACTION);
        if (mAction == null) {
            mAction = new DiscussionSelectControlAction();
        }
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.title_discussion);
        TextView doneView = findViewById(R.id.title_bar_common_right_text);
        // The done button shows the action's own title, or the plain done string when that title
        // is null.
        doneView.setText(mAction.getViewTitle() == null ? getString(R.string.done) : mAction.getViewTitle());
        doneView.setVisibility(View.VISIBLE);
        doneView.setOnClickListener(v -> done());
        findViewById(R.id.tv_select_discussion_search).setOnClickListener(v -> openSearch());

        RecyclerView listView = findViewById(R.id.rv_select_discussion);
        listView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DiscussionRecyclerAdapter(this);
        mAdapter.setListener(this::onTap);
        listView.setAdapter(mAdapter);
        DiscussionNetService.getInstance().queryDiscussions(this, new ApiCallback<List<Discussion>>() {
            @Override
            public void onSuccess(List<Discussion> discussions) {
                mDiscussions.clear();
                mDiscussions.addAll(discussions);
                // A null id list pre-picks nothing; matching server objects get their flag set and
                // go straight into mSelected.
                List<String> preselected = mAction.getSelectedIds();
                for (Discussion discussion : mDiscussions) {
                    if (preselected != null && preselected.contains(discussion.discussionId)) {
                        discussion.select(true);
                        mSelected.add(discussion);
                    }
                }
                mAdapter.setDiscussions(mDiscussions);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only if it still points here, so a newer picker created before
        // this one is destroyed keeps its registration.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    private void onTap(Discussion discussion) {
        // Only picking is checked; unpicking always goes through.
        if (!discussion.isSelect()) {
            // With a handle action, SelectDiscussionAction alone decides and the max is not
            // checked; without one, e.g. max 3 with 3 picked gives 3 + 1 > 3, so the tip shows and
            // nothing changes.
            if (mAction.getHandleAction() != null) {
                if (SelectDiscussionAction.INSTANCE.isIntercepted(mAction.getHandleAction(), discussion)) {
                    return;
                }
            } else if (mSelected.size() + 1 > mAction.getMax()) {
                ToastUtil.showToast(mAction.getMaxTip());
                return;
            }
        }
        // The flag is flipped first because applySelection reads isSelect to decide whether to
        // add.
        discussion.select(!discussion.isSelect());
        applySelection(discussion);
    }

    private void applySelection(Discussion discussion) {
        // Matching is by id, not by object, since a discussion from the search screen can be a
        // different instance from the one held here; when several entries match, the last one is
        // found.
        int index = -1;
        for (int i = 0; i < mSelected.size(); i++) {
            if (mSelected.get(i).discussionId.equals(discussion.discussionId)) {
                index = i;
            }
        }
        if (index >= 0) {
            mSelected.remove(index);
        }
        // Removing and then re-adding when picked means a pick replaces the old entry and an
        // unpick just removes it.
        if (discussion.isSelect()) {
            mSelected.add(discussion);
        }
        // Copies the flag onto the shown object with the same id, so the list reflects picks made
        // on the search screen.
        for (Discussion shown : mDiscussions) {
            if (shown.discussionId.equals(discussion.discussionId)) {
                shown.select(discussion.isSelect());
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void openSearch() {
        // A fresh action carries the max, the tip, the handle action and the ids picked now, so
        // the search applies the same limit and shows current picks; the view title is not passed
        // on.
        DiscussionSelectControlAction action = new DiscussionSelectControlAction();
        action.setMax(mAction.getMax());
        action.setMaxTip(mAction.getMaxTip());
        action.setHandleAction(mAction.getHandleAction());
        List<String> ids = new ArrayList<>();
        for (Discussion discussion : mSelected) {
            ids.add(discussion.discussionId);
        }
        action.setSelectedIds(ids);
        startActivity(DiscussionSearchActivity.newIntent(this, action));
    }

    private void done() {
        Intent data = new Intent();
        // mSelected is declared as an ArrayList, which putParcelableArrayListExtra requires.
        data.putParcelableArrayListExtra(DATA_DISCUSSION_LIST, mSelected);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
