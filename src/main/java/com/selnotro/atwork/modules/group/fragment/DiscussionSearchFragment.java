/*
 * Runs a debounced discussion search and lets the user toggle discussions from the results in or
 * out of a selection. Each edit of the search box stamps a new token and posts a delayed
 * SearchTask. Both the task and the search callback drop their work unless their token is still
 * the newest one. Selected ids live in one set, seeded from the arguments and updated on every
 * toggle, so later result lists are re-marked from it. Each selection is gated either by a handle
 * action or by a maximum count. Each toggle is also reported to SelectDiscussionListActivity.
 */
package com.selnotro.atwork.modules.group.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.service.search.DiscussionSearchManager;
import com.selnotro.atwork.listener.TextWatcherAdapter;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity;
import com.selnotro.atwork.modules.group.adaptar.DiscussionRecyclerAdapter;
import com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.group.util.SelectDiscussionAction;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.KeyboardUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 搜索群聊
 */
public class DiscussionSearchFragment extends BaseFragment {

    private View backView;
    private EditText searchInput;


    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * posted search tasks run there and can touch the views.
     */
    private Handler mHandler = new Handler();
    /**
     * Token of the most recent search request; pending tasks and search callbacks compare their
     * own token against it.
     */
    private String searchToken;
    private SearchTask searchTask;
    private LinearLayout emptyResultLayout;

    private ImageView clearButton;
    private RelativeLayout searchResultLayout;
    private RecyclerView resultList;
    private DiscussionRecyclerAdapter adapter;
    /**
     * Ids of every selected discussion, including ones not in the current results; as a set,
     * adding an id twice keeps one entry.
     */
    private Set<String> selectedIds = new HashSet<>();
    private DiscussionSelectControlAction selectControlAction;
    /**
     * Stays 0 when no selection control action arrives in the arguments.
     */
    private int maxSelectCount;
    private SelectToHandleAction selectHandleAction;

    public DiscussionSearchFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_discussion, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter has to exist before bindListeners attaches its click listener, so the
        // recycler view is set up first; resultList must already be assigned by initViews.
        initRecyclerView();
        bindListeners();
        readArguments();
        initHint();
    }

    private void readArguments() {
        if (null != getArguments()) {
            selectControlAction = getArguments().getParcelable("DATA_DISCUSSION_SELECT_CONTROL_ACTION");

            if (null != selectControlAction) {
                List<String> initSelectedDiscussionIdList =  selectControlAction.getSelectedIds();
                if (null != initSelectedDiscussionIdList) {
                    selectedIds.addAll(initSelectedDiscussionIdList);
                }

                selectHandleAction = selectControlAction.getHandleAction();

                maxSelectCount = selectControlAction.getMax();
            }
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        resultList.setLayoutManager(layoutmanager);

        adapter = new DiscussionRecyclerAdapter(getActivity());
        resultList.setAdapter(adapter);
    }


    @Override
    protected void initViews(View view) {
        backView = view.findViewById(R.id.title_bar_chat_search_back);
        searchInput = (EditText) view.findViewById(R.id.title_bar_chat_search_key);
        clearButton = (ImageView) view.findViewById(R.id.title_bar_chat_search_cancel);
        searchResultLayout = (RelativeLayout) view.findViewById(R.id.rl_search_result);
        resultList = (RecyclerView) view.findViewById(R.id.rv_result);
        emptyResultLayout = (LinearLayout) view.findViewById(R.id.ll_no_result);
    }

    private void initHint() {
        searchInput.setHint(R.string.search_discussion);
    }

    private void bindListeners() {
        backView.setOnClickListener((View) -> onBackPressed());

        clearButton.setOnClickListener((View) -> {
            searchInput.setText("");
            showEmptyResults();
        });

        // This also fires for the clear button's setText(""), so clearing stamps a new token and
        // cancels any pending search.
        searchInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                startSearch(s.toString());
            }
        });

        // Only selecting is gated; deselecting is always allowed.
        adapter.setListener(discussion -> {
            if(!discussion.isSelect()){
                if(isSelectBlocked(discussion)){
                    return;
                }
            }

            discussion.select(!discussion.isSelect());

            // The id set is updated alongside the flag so that markSelected can restore the
            // checkmark on later searches.
            if (discussion.isSelect()) {

                selectedIds.add(discussion.getId());
                toast(R.string.add_successfully);

            } else {
                selectedIds.remove(discussion.getId());
            }

            // The whole list is redrawn, not only the tapped row.
            adapter.notifyDataSetChanged();

            // 更新"已选" 列表
            SelectDiscussionListActivity.updateSelectedList(discussion);
        });

        // Returning false hides the keyboard without consuming the touch, so scrolling and item
        // clicks still work.
        resultList.setOnTouchListener((v, event) -> {
            KeyboardUtils.hideKeyboard(getActivity(), searchInput);
            return false;
        });
    }

    /**
     * An empty query shows the result area with no rows rather than the no-result message.
     */
    private void showEmptyResults() {
        adapter.clearDiscussions();
        searchResultLayout.setVisibility(View.VISIBLE);
        emptyResultLayout.setVisibility(View.GONE);
    }

    // Each keystroke gets a new token; only the latest delayed search is applied
    private void startSearch(String key) {
        searchToken = UUID.randomUUID().toString();
        if (StringUtils.isEmpty(key)) {
            showEmptyResults();
            return;
        }

        searchTask = new SearchTask(searchToken, key);
        // Typing "a" then "ab" within 800 ms posts two tasks; when the first one runs, its token
        // no longer matches searchToken, so only the "ab" search reaches the manager.
        mHandler.postDelayed(searchTask, 800);

    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }


    public interface OnDiscussionSelectListener{
        void onSelected(Discussion discussion);
    }


    /**
     * As an inner class, it reads the fragment's current searchToken, adapter and selectedIds at
     * run time, not the values from when it was created.
     */
    public class SearchTask implements Runnable {
        private String requestToken;
        private String keyword;

        public SearchTask(String requestToken, String key) {
            this.requestToken = requestToken;
            this.keyword = key;
        }

        @Override
        public void run() {
            if (!this.requestToken.equals(searchToken)) {
                return;
            }

            // The old rows are removed before the search starts, so stale results are not shown
            // while waiting.
            adapter.clearDiscussions();

            DiscussionSearchManager.getInstance().search(this.requestToken, this.keyword, (token, results) -> {
                // This is a second check because a slower search can answer after a newer search
                // has started; its results are discarded.
                if (!token.equals(searchToken)) {
                    return;
                }

                markSelected(results);
                refreshList(results);
                updateEmptyState(results);

            });
        }

        /**
         * It only ever sets the flag to true, for ids found in selectedIds.
         */
        public void markSelected(List<Discussion> discussionList) {
            for (Discussion discussion : discussionList) {
                if (selectedIds.contains(discussion.getId())) {
                    discussion.select(true);
                }
            }
        }

        public void refreshList(List<Discussion> discussionList) {
            adapter.setDiscussions(discussionList);
        }

        /**
         * An empty result list swaps the list area for the no-result layout; a non-empty one swaps
         * them back.
         */
        private void updateEmptyState(List<Discussion> results) {
            if (CollectionUtil.isEmpty(results)) {
                emptyResultLayout.setVisibility(View.VISIBLE);
                searchResultLayout.setVisibility(View.GONE);
            } else {
                emptyResultLayout.setVisibility(View.GONE);
                searchResultLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    // True when the discussion may not be selected
    private boolean isSelectBlocked(Discussion discussion){
        // With a handle action present, the decision belongs entirely to SelectDiscussionAction,
        // and the max count is not checked.
        if(hasHandleAction()){
            return SelectDiscussionAction.INSTANCE.isIntercepted(selectHandleAction, discussion);
        }


        // With a max of 9, 8 selected ids give 9 > 9, which is false, so selection is allowed; 9
        // selected ids give 10 > 9, which blocks it and shows the max tip.
        boolean reachMax = (selectedIds.size() +1 > maxSelectCount);
        if(reachMax){
            toast(selectControlAction.getMaxTip());
        }
        return reachMax;
    }

    private boolean hasHandleAction() {
        return null != selectHandleAction;
    }
}
