/*
 * Lists the members who have or have not read a given message, and flips between the two lists
 * from the title bar action. onActivityCreated reads the message id, org code and initial state
 * from the arguments, then starts a load. Loading runs as a chain: it fetches receipts for the
 * current state and keys them by receiver while dropping the logged-in user. It then queries
 * member details for those ids, starts an avatar refresh, copies read times onto the members,
 * sorts them and fills the adapter and title. Tapping a member loads that user and opens their
 * personal info screen.
 */
package com.selnotro.atwork.modules.group.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionService;
import com.selnotro.atwork.api.sdk.discussion.responseJson.ReadReceiptResponseJson;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.ListUtil;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.contact.adapter.ContactAdapter;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.MemberUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadUnreadFragment extends BaseFragment {

    private static final String TAG = "q";

    /**
     * Passed through the arguments as a serializable under "read_or_unread"; its toString, the
     * constant name, is sent as the receipt query type.
     */
    public enum ReadState implements Serializable {
        Read,
        Unread
    }

    private ListView listView;
    private ContactAdapter adapter;
    private TextView mTitleView;
    private TextView actionText;
    private LoadingDialog loadingDialog;
    private View backView;
    private ReadState readState;
    private String messageId;
    private String mOrgCode;

    public ReadUnreadFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_read_unread, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created and the first load started before the listeners are bound; both
        // steps need the views that initViews assigned.
        readArguments();
        bindListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    protected void initViews(View view) {
        actionText = view.findViewById(R.id.title_bar_common_right_text);
        mTitleView = view.findViewById(R.id.title_bar_common_title);
        listView = view.findViewById(R.id.group_read_un_read_list_view);
        backView = view.findViewById(R.id.title_bar_common_back);

        actionText.setVisibility(View.VISIBLE);
        // Placeholder title with a count of 0, matching the unread default, until the first load
        // replaces it.
        mTitleView.setText(getResources().getString(R.string.group_un_read_title, 0));
        actionText.setText(R.string.check_read);

        loadingDialog = new LoadingDialog(mActivity);
    }

    private void bindListeners() {
        backView.setOnClickListener(v -> getActivity().finish());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ShowListItem item = (ShowListItem) parent.getItemAtPosition(position);
            // The user is loaded by id and domain before the profile screen can be opened.
            UserManager.getInstance().loadUser(mActivity, item.getId(), item.getDomainId(), new UserApi.UserCallback() {
                @Override
                public void onSuccess(@NonNull User user) {
                    // The callback may arrive after the fragment has left its activity, so no
                    // intent is started then.
                    if (getActivity() != null) {
                        startActivity(PersonalInfoActivity.newIntent(getActivity(), user));
                    }
                }

                @Override
                public void onFailure(int status, String errorMsg) {
                    ErrorHandler.handleError(status, errorMsg);
                }
            });

        });

        actionText.setOnClickListener(v -> {
            // A null state is treated like Read, so the first tap always switches to Unread; for
            // example, Unread switches to Read and the read receipts are then loaded.
            if (readState == null || ReadState.Read.equals(readState)) {
                readState = ReadState.Unread;
            } else if (ReadState.Unread.equals(readState)) {
                readState = ReadState.Read;
            }
            loadReceipts();
        });
    }

    private void readArguments() {
        // The adapter is created here, before any load, so updateAdapter and refreshAvatars find
        // it set.
        adapter = new ContactAdapter(getActivity(), false);
        listView.setAdapter(adapter);

        Bundle args = getArguments();
        if (null != args) {
            readState = (ReadState) args.getSerializable("read_or_unread");
            messageId = args.getString("message_id");
            mOrgCode = args.getString("DISCUSSION_ORG_CODE");
            // No arguments means no message id, so nothing is loaded and the placeholder title
            // stays.
            loadReceipts();
        }
    }

    private void updateTitleAndList(List<? extends ShowListItem> userList) {
        // Results arrive asynchronously; without this guard, getResources on a detached fragment
        // would throw.
        if (!isAdded()) {
            return;
        }
        // The action label always offers the other state, and the count shown is the number of
        // members returned, not the number of receipts.
        if (ReadState.Unread.equals(readState)) {
            actionText.setText(R.string.check_read);
            mTitleView.setText(getResources().getString(R.string.group_un_read_title, userList.size()));
            updateAdapter(userList, false);
        } else if (ReadState.Read.equals(readState)) {
            actionText.setText(R.string.check_unread);
            mTitleView.setText(getResources().getString(R.string.group_read_title, userList.size()));
            updateAdapter(userList, true);
        }
    }

    private void loadReceipts() {
        loadingDialog.show();

        if (readState == null) {
            // Guards the toString call below.
            readState = ReadState.Unread;
        }

        DiscussionService.getInstance().queryReceipts(getActivity(), readState.toString(), messageId, receipts -> {
            HashMap<String, ReadReceiptResponseJson.Receipt> receiptMap = buildReceiptMap(receipts);
            List<String> userIdList = new ArrayList<>();
            userIdList.addAll(receiptMap.keySet());
            // Member details are looked up only for the receivers that remain after the logged-in
            // user is removed.
            MemberUtil.queryMembers(getActivity(), userIdList, mOrgCode, memberList -> {
                refreshAvatars(ListUtil.getIds(memberList));
                fillReadTimes(receiptMap, memberList);
                updateTitleAndList(memberList);
                loadingDialog.dismiss();
            });
        });
    }

    /**
     * Read times are copied only onto User and Employee items; other ShowListItem types are kept
     * as they are.
     */
    private void fillReadTimes(HashMap<String, ReadReceiptResponseJson.Receipt> receiptMap, List<? extends ShowListItem> memberList) {
        for (ShowListItem showListItem : memberList) {
            if (showListItem instanceof User) {
                ((User) showListItem).readTime = receiptMap.get(showListItem.getId()).receiptTime;
            } else if (showListItem instanceof Employee) {
                ((Employee) showListItem).mReadTime = receiptMap.get(showListItem.getId()).receiptTime;
            }
        }

        // Sorts the member list in place, so the adapter receives the sorted order.
        ListUtil.sort((List<ShowListItem>) memberList);
    }

    @SuppressWarnings("unchecked")
    private void updateAdapter(List<? extends ShowListItem> userList, boolean isRead) {
        if (adapter != null) {
            // The read mode is set before the items are added, so the new rows are built in the
            // right mode.
            adapter.clear();
            adapter.setReadMode(isRead);
            adapter.addAll(userList);
        }
    }

    // Receipts keyed by receiver id, without the logged-in user
    private HashMap<String, ReadReceiptResponseJson.Receipt> buildReceiptMap(List<ReadReceiptResponseJson.Receipt> receipts) {
        HashMap<String, ReadReceiptResponseJson.Receipt> map = new HashMap<>();
        for (ReadReceiptResponseJson.Receipt receipt : receipts) {
            // If two receipts share a receiver, the later one in the list replaces the earlier
            // one.
            map.put(receipt.to, receipt);
        }
        // Receipts addressed to A, B and the logged-in user yield a map holding only A and B.
        map.remove(AccountManager.getInstance().getLoginUserId(mActivity));
        return map;
    }

    @Override
    protected boolean onBackPressed() {
        getActivity().finish();
        return false;
    }

    private void refreshAvatars(List<String> userIdList) {
        // Runs alongside the list update; when the avatars arrive, whatever the adapter then holds
        // is redrawn.
        UserManager.getInstance().loadAvatars(mActivity, userIdList, users -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
