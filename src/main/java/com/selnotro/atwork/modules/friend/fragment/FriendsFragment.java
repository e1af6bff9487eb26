/*
 * Shows a lettered list of users loaded by FriendListLoader. In plain mode tapping a user opens a
 * profile; inside UserSelectActivity in select mode, tapping hands the user to the host for
 * picking. onActivityCreated sets up the title bar, reads the select parameters, builds the
 * adapter and then attaches listeners. onStart starts the loader, and its result flows through
 * showFriends into the adapter and the side letter bar. After each load UserManager is queried for
 * the listed ids and the list is redrawn when it answers. Selection state lives in each User's
 * mSelect flag, which is set from the host's selected and locked ids and updated through the
 * DiscussionListener callbacks.
 */
package com.selnotro.atwork.modules.friend.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ServerConfig;
import com.selnotro.atwork.component.sortlistview.SideBar;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.friend.adapter.FriendListAdapter;
import com.selnotro.atwork.modules.friend.loader.FriendListLoader;
import com.selnotro.atwork.modules.friend.util.LetterIndexHelper;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.listener.DiscussionListener;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, DiscussionListener {
    private static final String TAG = "a";
    /**
     * Stays NO_SELECT until initData reads the fragment arguments.
     */
    private UserSelectActivity.SelectMode selectMode = UserSelectActivity.SelectMode.NO_SELECT;
    private UserSelectActivity.Scene selectConfig;
    private RelativeLayout havingFriendsLayout;
    private TextView noFriendsText;
    private SideBar sideBar;
    private TextView dialogText;
    private ListView listView;
    private FriendListAdapter adapter;

    private List<User> users = new ArrayList<>();
    private List<String> selectedUserIds = new ArrayList<>();
    private List<String> lockedUserIds = new ArrayList<>();

    private View friendsTitle;

    private ImageView backButton;

    private TextView rightText;

    private UserSelectControlAction selectParams;
    private TextView mTvTitle;

    /**
     * Loader results arrive untyped and are cast to a list of users.
     */
    @Override
    public void onLoadFinished(Loader loader, Object o) {
        showFriends(loader, (List) o);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initData sets selectMode and creates the adapter, and setupListeners
        // reads both.
        setupTitleBar();
        initData();
        setupListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // forceLoad starts a fresh load on every start, so the list is reloaded each time the
        // screen returns to view, not only the first time.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds views from the inflated layout and hands the side bar the dialog text view.
     */
    @Override
    protected void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.lw_items);
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        friendsTitle = view.findViewById(R.id.friends_title);
        rightText = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        havingFriendsLayout = (RelativeLayout) view.findViewById(R.id.rl_having_friends);
        noFriendsText = (TextView) view.findViewById(R.id.tv_no_friends);
        sideBar = (SideBar) view.findViewById(R.id.sidebar);
        dialogText = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
    }

    private void setupTitleBar() {
        mTvTitle.setText(getResources().getString(R.string.workplus_friends));
        rightText.setText(R.string.new_friend_in_btn);
        rightText.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));
        rightText.setVisibility(View.VISIBLE);
    }

    private void setupListeners() {

        backButton.setOnClickListener((View v) -> onBackPressed());

        rightText.setOnClickListener((View v) -> {
            // Opens a web page at the new-friend URL from the server config, titled with the same
            // string as the button.
            String preUrl = ServerConfig.getInstance().getNewFriendUrl();
            WebViewControlAction webViewControlAction = WebViewControlAction.newAction()
                    .setUrl(preUrl)
                    .setTitle(getString(R.string.new_friend_in_btn))
                    .setHideTitle(false);

            Intent intent = WebViewActivity.newIntent(
                    mActivity,
                    webViewControlAction);

            startActivity(intent);
        });

        // At most one of the two item listeners is set: opening profiles for NO_SELECT, or picking
        // for SELECT. Any other mode gets no item click handling.
        if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                ShowListItem listItem = (ShowListItem)parent.getItemAtPosition(position);
                if (listItem instanceof User) {
                    User user = (User) listItem;
                    startActivity(PersonalInfoActivity.newIntent(getActivity(), user));
                }
            });
        }
        if (isSelectMode()) {
            listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {

                ShowListItem listItem = (ShowListItem)parent.getItemAtPosition(position);
                // Header rows are ignored.
                if (!(listItem instanceof User)) {
                    return;
                }
                User user = (User) listItem;

                if (getActivity() instanceof UserSelectActivity) {
                    UserSelectActivity activity = (UserSelectActivity) getActivity();
                    // Locked users cannot be changed. For a user not yet selected, a toast with
                    // the max tip is shown when canSelectMore is false, and the tap is silently
                    // dropped when isSelectionFull is true. Already selected users always pass
                    // both checks.
                    if (!activity.getLockedUsers().contains(user)) {
                        if (!user.mSelect && !activity.canSelectMore()) {
                            toast(selectParams.getMaxTip());
                            return;
                        }
                        if (!user.mSelect && activity.isSelectionFull()) {
                            return;
                        }
                        // The User's own flag is changed first, and then the host is told about
                        // the user.
                        user.select();
                        activity.handleSelect(user);
                    }
                }
            });
        }
        // Jumps the list to the header for the touched letter; a letter with no header leaves the
        // list where it is.
        sideBar.setOnTouchingLetterChangedListener(letter -> {
            int position = adapter.getPositionForSection(letter.charAt(0));
            if (position != -1) {
                listView.setSelection(position);
            }
        });
    }

    /**
     * Missing arguments or parameters leave selectMode at NO_SELECT.
     */
    private void initData() {
        if(getArguments() != null) {
            selectParams = getArguments().getParcelable("DATA_USER_SELECT_PARAMS");
            if(selectParams != null) {
                selectMode = selectParams.getSelectMode();
                selectConfig = selectParams.getScene();
            }
        }
        // Any mode other than NO_SELECT hides the friends title. The id lists are taken from the
        // host only when it is a UserSelectActivity; otherwise they stay empty.
        if (!UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            friendsTitle.setVisibility(View.GONE);
            if(getActivity() instanceof UserSelectActivity) {
                UserSelectActivity activity = (UserSelectActivity) getActivity();
                selectedUserIds = activity.getSelectedIds();
                lockedUserIds = activity.getLockedIds();
            }
        }
        // The adapter is put in select mode only for SELECT.
        adapter = new FriendListAdapter(getActivity(), isSelectMode());
        listView.setAdapter(adapter);
    }


    private boolean isSelectMode() {
        return UserSelectActivity.SelectMode.SELECT == selectMode;
    }


    @Override
    protected boolean onBackPressed() {
        // Closing the host activity is the whole back behaviour, and the result is always false.
        finish();
        return false;
    }

    public Loader<List<User>> onCreateLoader(int id, Bundle args) {
        return new FriendListLoader(getActivity());
    }


    /**
     * Rebuilds the fragment's own copy of the users, marks selections on it and hands it to the
     * adapter, then shows the list. A null or empty result instead hides the list layout and shows
     * the no-friends text.
     */
    public void showFriends(Loader<List<User>> loader, List<User> list) {
        users.clear();
        if (!CollectionUtil.isEmpty(list)) {
            havingFriendsLayout.setVisibility(View.VISIBLE);
            noFriendsText.setVisibility(View.GONE);
            sideBar.setLetters(LetterIndexHelper.getFirstLetters(list));
            users.addAll(list);
            // Flags are set before the adapter is notified, so the first draw already shows them.
            markSelectedUsers(users);
            adapter.setUsers(users);
            adapter.notifyDataSetChanged();

            if(list.isEmpty()){
                return;
            }
            //根据结果再进行一次相应用户查询
            refreshUserInfo(list);

        } else {
            havingFriendsLayout.setVisibility(View.GONE);
            noFriendsText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Queries UserManager for every listed id. When the callback runs the list is redrawn, and
     * getView then reads UserManager's cached info for each row.
     */
    private void refreshUserInfo(List<User> list) {
        List<String> userIds = User.toUserIdList(list);

        UserManager.getInstance().queryUsers(mActivity, userIds, userCacheList -> adapter.notifyDataSetChanged());
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Sets mSelect on users whose id is in either host list. It never clears a flag and returns
     * early when both lists are empty. Example: selected ids [u1] and locked ids [u3] flag u1 and
     * u3 and leave u2 unchanged.
     */
    public void markSelectedUsers(List<User> users) {
        if(CollectionUtil.isEmpty(selectedUserIds) && CollectionUtil.isEmpty(lockedUserIds)) {
            return;
        }
        for (User user : users) {
            if(selectedUserIds.contains(user.mUserId) || lockedUserIds.contains(user.mUserId)) {
                user.mSelect = true;
            }
        }
    }


    /**
     * Host callback that flags the first user whose id matches the item, then redraws. An id that
     * is not in the list changes nothing but still triggers a redraw.
     */
    @Override
    public void onItemSelected(ShowListItem item) {
        for(User user: users) {
            if(user.mUserId.equals(item.getId())) {
                user.mSelect = true;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Mirror of onItemSelected that clears the flag of the first matching user.
     */
    @Override
    public void onItemRemoved(ShowListItem item) {
        for(User user: users) {
            if(user.mUserId.equals(item.getId())) {
                user.mSelect = false;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemsAdded(List<? extends ShowListItem> items) {

    }

    @Override
    public void onItemsRemoved(List<? extends ShowListItem> items) {

    }

}
