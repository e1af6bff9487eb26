/*
 * Loads the user's bings through BingManager for the current direction filter and hands them to
 * BingListAdapter, showing an empty-state text when none come back. The load runs once when the
 * views are set up, again on each filter choice, and again whenever the local broadcast
 * "ACTION_REFRESH_UI_TOTALLY" arrives. Each load remembers the direction it asked for, so an
 * answer for a filter the user has since left is dropped.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.manager.BingManager;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.adapter.BingListAdapter;
import com.selnotro.atwork.modules.bing.component.SendOrReceiveFilterPopup;
import com.selnotro.atwork.modules.bing.model.BingDirection;
import com.selnotro.atwork.modules.bing.model.BingItem;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user's bings from the server, the latest first (BingListAdapter rows); a tap opens
 * one (BingDetailActivity). The filter in the title bar (SendOrReceiveFilterPopup) picks all,
 * sent or received bings.
 */
public class BingListFragment extends BaseFragment {

    private BingListAdapter mAdapter;

    private SendOrReceiveFilterPopup mFilterPopup;

    private TextView mFilterView;

    private TextView mEmptyView;

    /**
     * Starts as ALL, matching the initial "all" label of the filter text and the mode preselected
     * in the popup.
     */
    private BingDirection mDirection = BingDirection.ALL;

    /** A bing changed elsewhere (its detail confirmed, flagged or read it): the list loads again. */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadBings();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the views, so the receiver lives for the whole
        // fragment and is removed in onDestroy. The application context keeps registration and
        // removal on the same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(mRefreshReceiver, new IntentFilter("ACTION_REFRESH_UI_TOTALLY"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(mRefreshReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bing_list, container, false);
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.title_bar_common_title)).setText(R.string.bing);
        view.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        mEmptyView = view.findViewById(R.id.tv_no_bing);

        RecyclerView listView = view.findViewById(R.id.rv_bing_list);
        listView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new BingListAdapter(mActivity, new ArrayList<>());
        listView.setAdapter(mAdapter);
        // The row's bing id is read at tap time from the adapter's current data.
        mAdapter.setOnItemClickListener(position -> startActivity(BingDetailActivity.newIntent(mActivity, mAdapter.getItem(position).mBingId)));

        View titleBar = view.findViewById(R.id.bing_list_title_bar);
        mFilterView = view.findViewById(R.id.title_bar_common_right_text);
        mFilterView.setVisibility(View.VISIBLE);
        mFilterView.setText(R.string.all);
        mFilterPopup = new SendOrReceiveFilterPopup(mActivity);
        mFilterPopup.setFilterMode(mDirection);
        mFilterPopup.setPopItemOnClickListener((title, position) -> {
            // The popup's item position indexes BingDirection.values(), so its items must follow
            // the enum's declared order; for example, position 0 gives the first constant.
            mDirection = BingDirection.values()[position];
            mFilterView.setText(title);
            loadBings();
        });
        mFilterView.setOnClickListener(v -> mFilterPopup.show(titleBar));

        loadBings();
    }

    private void loadBings() {
        // Captured per request: if the filter moves from one direction to another before the first
        // answer arrives, that answer finds direction != mDirection and is ignored.
        BingDirection direction = mDirection;
        BingManager.getInstance().loadBings(mActivity, direction, new ApiCallback<List<BingItem>>() {
            @Override
            public void onSuccess(List<BingItem> bings) {
                // Also skipped when the fragment is detached, since the adapter and the empty view
                // belong to its views.
                if (!isAdded() || direction != mDirection) {
                    return;
                }
                mAdapter.sortAndSetData(bings);
                // The empty text shows only for an empty answer; a failed load leaves the list and
                // the text as they were.
                mEmptyView.setVisibility(bings.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }
}
