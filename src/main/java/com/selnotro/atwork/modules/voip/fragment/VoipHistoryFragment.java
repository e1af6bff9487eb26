/*
 * Shows the user's past VoIP meeting groups in a RecyclerView and starts new meetings from a
 * contact picker. VoipMeetingGroupLoader supplies the groups, and showMeetingGroups copies them
 * into the list the adapter already holds. History reloads in onStart and whenever the static
 * refresh() sends the local "action_refresh" broadcast; the receiver lives from onCreate to
 * onDestroy. The start button opens UserSelectActivity with request code 1, with the login user
 * preselected. onActivityResult then adds the login user to the picked contacts and opens
 * VoipSelectModeActivity. Focusing the search bar opens a SearchFragment2 dialog for user search.
 */
package com.selnotro.atwork.modules.voip.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.modules.search.ui.SearchFragment2;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.voip.adapter.VoipHistoryAdapter;
import com.selnotro.atwork.modules.voip.loader.VoipMeetingGroupLoader;
import com.selnotro.atwork.modules.voip.util.VoipHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class VoipHistoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Also passed to the contact picker as its bottom tip in bindListeners.
     */
    private static final String TAG = "a";
    private ImageView backButton;
    private TextView mTvTitle;
    private SearchHeadView searchHead;
    private TextView startConfButton;
    private RecyclerView historyList;
    private VoipHistoryAdapter historyAdapter;
    /**
     * The same list instance is handed to the adapter in initList. showMeetingGroups refills it in
     * place, so replacing the reference would leave the adapter showing stale data.
     */
    private List<VoipMeetingGroup> meetingGroups;
    /**
     * Reloads the history on each "action_refresh" broadcast, such as those sent by refresh().
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_refresh".equals(intent.getAction())) {
                loadHistory();
            }
        }
    };

    @Override
    public void onLoadFinished(Loader loader, Object data) {
       // The callbacks are declared raw, so the loader's result arrives as Object and is cast to
       // the list type that onCreateLoader's loader produces.
       showMeetingGroups(loader, (List<VoipMeetingGroup>) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_refresh");
        // Registered through LocalBroadcastManager with the application context, so only
        // in-process broadcasts arrive. It is removed in onDestroy.
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(refreshReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voip_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both calls use view fields that initViews assigns, so they must run after those lookups.
        bindListeners();
        initTexts();
    }

    private void initTexts() {
        mTvTitle.setText(R.string.label_voip_meeting_chat_pop);
        searchHead.setHint(R.string.voip_search_tip);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list and adapter are created here, before onStart first calls loadHistory, so
        // showMeetingGroups finds them ready.
        initList();
    }

    private void initList() {
        meetingGroups = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        historyAdapter = new VoipHistoryAdapter(getActivity(), meetingGroups);
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(historyAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads every time the fragment becomes visible, not only on first creation.
        loadHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(refreshReceiver);
    }

    private void loadHistory() {
        // 初始化 loader
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in bindListeners. Any other
        // request code, or a cancelled picker, is ignored.
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            AtworkApplication.getLoginUser(new UserApi.UserCallback() {
                @Override
                public void onSuccess(@NonNull User user) {
                    // The picked contacts are read from UserSelectActivity's shared static list.
                    // The login user is appended before the list goes to VoipSelectModeActivity.
                    List<ShowListItem> userSelectList = UserSelectActivity.SelectedContactList.getContactList();
                    userSelectList.add(user);
                    Intent intent = VoipSelectModeActivity.newIntent(getActivity(), (ArrayList<ShowListItem>) userSelectList);
                    startActivity(intent);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });

        }
    }

    @Override
    protected void initViews(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        searchHead = (SearchHeadView) rootView.findViewById(R.id.search_bar);
        startConfButton = (TextView) rootView.findViewById(R.id.tv_start_voip_conf);
        historyList = (RecyclerView) rootView.findViewById(R.id.rv_voip_history);
    }

    private void bindListeners() {
        backButton.setOnClickListener(v -> finish());
        startConfButton.setOnClickListener(v -> {
            // An ongoing system phone call is checked first, and then an active VoIP meeting.
            // Either one stops the flow with a toast before the contact picker opens.
            if (KeyboardUtils.isInSystemCall()) {
                ToastUtil.showToast(R.string.alert_is_handling_system_call);
                return;
            }
            if (VoipHelper.isHandlingVoip()) {
                ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            } else {


                // Created outside the callback so the anonymous UserCallback can capture it. It
                // holds only the login user once onSuccess runs.
                List<ShowListItem> selectedItem = new ArrayList<>();
                AtworkApplication.getLoginUser(new UserApi.UserCallback() {
                    @Override
                    public void onSuccess(@NonNull User user) {
                        selectedItem.add(user);
                        UserSelectControlAction selectContorlAction = new UserSelectControlAction();
                        selectContorlAction.setSelectMode(UserSelectActivity.SelectMode.SELECT);
                        selectContorlAction.setScene(UserSelectActivity.Scene.VOIP);
                        selectContorlAction.setSelectedItems(selectedItem);
                        selectContorlAction.setBottomTip(TAG);

                        Intent intent = UserSelectActivity.newIntent(getActivity(), selectContorlAction);
                        // Request code 1 routes the picker's result to onActivityResult above.
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });
            }
        });
        searchHead.getEditTextSearch().setOnFocusChangeListener((v, hasFocus) -> {
            // Only gaining focus opens the search dialog. Clearing focus right after lets the next
            // tap on the bar fire this listener again.
            if (hasFocus) {
                SearchFragment2 searchFragment2 = new SearchFragment2();
                searchFragment2.setSearchAction(SearchAction.VOIP);
                searchFragment2.addSearchType(SearchType.SEARCH_USER);
                searchFragment2.show(getActivity().getSupportFragmentManager(), "SearchDialog");
                searchHead.getEditTextSearch().clearFocus();
            }
        });

    }

    public static void refresh() {
        // Static, so any code can trigger a reload. Every registered instance of this fragment
        // reloads its loader in response.
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("action_refresh"));
    }

    @Override
    protected boolean onBackPressed() {
        // Back closes the hosting screen through finish and returns false.
        finish();
        return false;
    }

    @Override
    public Loader<List<VoipMeetingGroup>> onCreateLoader(int id, Bundle args) {
        // The loader ignores the id and args; only id 0 is ever requested, from loadHistory.
        return new VoipMeetingGroupLoader(getActivity());
    }

    public void showMeetingGroups(Loader<List<VoipMeetingGroup>> loader, List<VoipMeetingGroup> meetingGroups) {
        // The old entries are cleared and then replaced by the loaded ones. The adapter is
        // notified once, after the list is complete.
        this.meetingGroups.clear();
        this.meetingGroups.addAll(meetingGroups);
        historyAdapter.notifyDataSetChanged();
    }
}
