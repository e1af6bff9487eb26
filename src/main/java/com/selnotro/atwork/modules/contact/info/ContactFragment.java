/*
 * Shows the contacts tab: a ListView whose header rows hold function entries, organization rows,
 * pending organization applications, a device section and an employee title, above a user list
 * loaded by a Loader into the shared ContactUserManager store. Fragment arguments pick browse mode
 * (NO_SELECT), where taps open other screens, or select mode, where taps feed the selection held
 * by UserSelectActivity. Organizations flow from reloadOrganizations through buildOrgHeads into
 * rebuildHeaders, which tears down and re-adds every header in a fixed order. Remote organization
 * sync and application checks run only while the tab is visible in browse mode. Local broadcasts
 * and DiscussionListener callbacks keep users, selection flags and headers current.
 */
package com.selnotro.atwork.modules.contact.info;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ServerConfig;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver;
import com.selnotro.atwork.component.TitleItemView;
import com.selnotro.atwork.component.UnreadImageView;
import com.selnotro.atwork.component.listview.ListScrollListener;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.NoticeManager;
import com.selnotro.atwork.manager.EventTracker;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.config.AppConfigManager;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.beeworks.AppSettings;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.NetworkUtil;
import com.selnotro.atwork.modules.app.activity.AppListActivity;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.SessionItemView;
import com.selnotro.atwork.modules.chat.manager.ChatManager;
import com.selnotro.atwork.modules.chat.model.ChatSession;
import com.selnotro.atwork.modules.contact.adapter.ContactAdapter;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.manager.ContactUserManager;
import com.selnotro.atwork.modules.contact.component.ContactHeadView;
import com.selnotro.atwork.modules.contact.component.ContactTitleView;
import com.selnotro.atwork.modules.contact.loader.UserListLoader;
import com.selnotro.atwork.modules.file.helper.FileHelper;
import com.selnotro.atwork.modules.friend.activity.MyFriendsActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionListActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.listener.DiscussionListener;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.helper.TitleBarHelper;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.support.BackHandledFragment;
import com.selnotro.atwork.tab.helper.ImageLoader;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.common.event.BaseEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Acts as loader callbacks for the user list, as a network listener for the title bar's status,
 * and as a DiscussionListener so selection changes made in UserSelectActivity are mirrored into
 * the users' mSelect flags.
 */
public class ContactFragment extends BackHandledFragment implements LoaderManager.LoaderCallbacks<List<User>>, NetworkBroadcastReceiver.NetworkListener, DiscussionListener {

    /**
     * Static singleton store shared by every instance; setUsers empties and refills it on each
     * load, and the adapter, the selection callbacks and the employee header all read from it.
     */
    private static ContactUserManager userStore = ContactUserManager.getInstance();

    private static final String TAG = "a";

    /**
     * Both flags come from the arguments: the main bar defaults to shown, the common bar to
     * hidden, and the common bar is only consulted when the main bar is hidden.
     */
    private boolean showMainTitleBar;
    private boolean showCommonTitleBar;
    private UnreadImageView unreadImage;
    private TextView mainTitleText;
    private TextView commonTitleText;
    private ListView listView;
    private ContactAdapter contactAdapter;
    private View mainTitleBar;
    private View commonTitleBar;

    private TitleItemView moreSessionItem;

    private ContactHeadView inviteHead;
    private ContactHeadView friendHead;
    private ContactHeadView discussionHead;
    private ContactHeadView serviceAppHead;
    private ContactHeadView fileTransferHead;

    private View mVFakeStatusBar;

    private ImageView searchButton;
    private ImageView backButton;
    private TitleBarHelper titleBarHelper;

    /**
     * Mirrors whether the file-transfer entry counts as selected; the select-mode file-transfer
     * click passes it to user.select before handing the user to selectUser.
     */
    private boolean selectedAll;

    @Override
    public void onLoadFinished(Loader<List<User>> loader, List<User> data) {
        // Every finished load goes through setUsers, which merges preselection and replaces the
        // store contents.
        setUsers(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<List<User>> loader) {

    }

    /**
     * CONTACT_DATA_CHANGED forces a fresh user load; REFRESH_ORGANIZATION re-queries
     * organizations, which rebuilds all headers. It stays registered from onCreate to onDestroy,
     * so it can fire while no view exists.
     */
    private BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("CONTACT_DATA_CHANGED".equals(intent.getAction())) {
                restartLoader();
            } else if ("REFRESH_ORGANIZATION".equals(intent.getAction())) {
                reloadOrganizations();
            }
        }
    };
    /**
     * Last application list returned by the server, kept so a new response only rebuilds headers
     * when it differs.
     */
    private List<Session> sessions = new ArrayList<>();
    private List<OrgApplyingCheckResponseJson.ApplyingCheck> applyingChecks = new ArrayList<>();
    private List<SessionItemView> sessionItemViews = new ArrayList<>();
    /**
     * One header view per pending application, rebuilt from applyingChecks and added by
     * addOrgHeaders in browse mode.
     */
    private List<ContactHeadView> applyHeadViews = new ArrayList<>();
    /**
     * Organization and application views currently attached to the list, kept so removeAllHeaders
     * can detach exactly these on the next rebuild.
     */
    private List<ContactHeadView> addedHeadViews = new ArrayList<>();

    /**
     * Null until buildOrgHeads first runs, then replaced by a new list on every build, never
     * edited in place.
     */
    private List<ContactHeadView> orgHeadViews;
    private UserSelectActivity.SelectMode selectMode;
    private UserSelectActivity.Scene selectOption;
    private List<ShowListItem> showListItems;
    private boolean singleSelect;
    private SelectToHandleAction selectHandler;
    private View latestSessionsTitle;
    private View orgTitle;
    private View blankTitle;
    private View deviceTitle;
    private View avatarTitle;
    private int clickCount = 0;
    private UserSelectControlAction selectParams;
    private List<Organization> organizations;
    /**
     * Set by setUserVisibleHint and false at start, so fetchOrganizations and loadApplyingChecks
     * do nothing until the tab has been shown.
     */
    private boolean userVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so organizations, selection mode and
        // the retained header views survive while the view is recreated.
        setRetainInstance(true);
        registerDataReceiver();

        if (null != getArguments()) {
            selectParams = getArguments().getParcelable("DATA_USER_SELECT_PARAMS");
            if(null != selectParams) {
                selectMode = selectParams.getSelectMode();
                selectOption = selectParams.getScene();
                showListItems = selectParams.getSelectedItems();
                selectHandler = selectParams.getHandleAction();
                // Single selection means a max of exactly 1; any other max, including 0, leaves
                // multi-select.
                singleSelect = 1 == selectParams.getMax();
            }

            showMainTitleBar = getArguments().getBoolean("SHOW_MAIN_TITLE_BAR", true);
            showCommonTitleBar = getArguments().getBoolean("SHOW_COMMON_TITLE_BAR", false);
        }

        // With no arguments or no select params, the fragment falls back to browse mode.
        if (null == selectMode) {
            selectMode = UserSelectActivity.SelectMode.NO_SELECT;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    /**
     * Relies on initViews having created contactAdapter, listView and titleBarHelper; otherwise
     * these calls throw NullPointerException.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitleVisibility();
        // Application rows built for an earlier view are dropped so they are not attached to the
        // new ListView; reloadOrganizations then rebuilds the headers asynchronously.
        applyHeadViews.clear();
        reloadOrganizations();
        contactAdapter.setSearchMode(false);
        contactAdapter.setShowAvatar(true);
        contactAdapter.setSingleSelect(singleSelect);
        listView.setAdapter(contactAdapter);
        initListeners();

        titleBarHelper.init(mActivity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * An empty cache triggers a local query; a filled cache goes straight to the server sync,
     * which only runs while visible in browse mode. Users are then reloaded on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateTitle();

        if(CollectionUtil.isEmpty(organizations)) {
            reloadOrganizations();
        } else {
            fetchOrganizations();
        }

        loadApplyingChecks();
        restartLoader();


    }


    @Override
    public void onResume() {
        super.onResume();
        // Pushes the current store contents into the adapter before checking online status, so
        // rows show at once and refresh again when status arrives.
        refreshContacts();
        refreshUsers();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        unregisterDataReceiver();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * When the main bar is shown, the common bar's visibility is left as the layout defines it;
     * only with the main bar hidden is the common bar switched by its flag.
     */
    private void updateTitleVisibility() {
        if(showMainTitleBar) {
            mainTitleBar.setVisibility(View.VISIBLE);
        } else {
            mainTitleBar.setVisibility(View.GONE);
            if(showCommonTitleBar) {
                commonTitleBar.setVisibility(View.VISIBLE);
            } else {
                commonTitleBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds every header view once; rebuildHeaders reuses these same objects on each pass rather
     * than creating new ones.
     */
    @Override
    protected void initViews(View rootView) {
        mainTitleBar = rootView.findViewById(R.id.contact_main_title_bar);
        mainTitleText = (TextView) mainTitleBar.findViewById(R.id.title_bar_main_title);
        mVFakeStatusBar = mainTitleBar.findViewById(R.id.v_fake_statusbar);
        unreadImage = (UnreadImageView) mainTitleBar.findViewById(R.id.unread_imageview);
        searchButton = (ImageView) mainTitleBar.findViewById(R.id.iv_search);

        titleBarHelper = new TitleBarHelper(mainTitleBar);

        commonTitleBar = rootView.findViewById(R.id.contact_common_title_bar);
        backButton = (ImageView) commonTitleBar.findViewById(R.id.title_bar_common_back);
        commonTitleText = (TextView) commonTitleBar.findViewById(R.id.title_bar_common_title);

        listView = (ListView) rootView.findViewById(R.id.contact_list_view);
        contactAdapter = new ContactAdapter(getActivity(), isSelectMode());
        deviceTitle = new ContactTitleView(getActivity(), R.string.device);
        avatarTitle = new ContactTitleView(getActivity(), R.string.avatar_contact);
        orgTitle = new ContactTitleView(getActivity(), R.string.contact_org_title);
        blankTitle = new ContactTitleView(getActivity(), -1);
        latestSessionsTitle = new ContactTitleView(getActivity(), R.string.latest_sessions);
        moreSessionItem = new TitleItemView(getActivity());
        moreSessionItem.setTitle(getResources().getString(R.string.more_chat_session));
        moreSessionItem.hideArrow();
        fileTransferHead = ContactHeadView.createWithIconRes(getActivity(), R.mipmap.icon_file_transfer, getResources().getString(R.string.file_transfer));
        discussionHead = ContactHeadView.createWithIconRes(getActivity(), R.mipmap.icon_group_chat, getResources().getString(R.string.title_discussion));
        serviceAppHead = ContactHeadView.createWithIconRes(getActivity(), R.mipmap.icon_service_app, getResources().getString(R.string.my_service_app));

        inviteHead = ContactHeadView.createWithIconRes(getContext(), R.mipmap.icon_contact_invite, getString(R.string.contacts_invite));
        friendHead = ContactHeadView.createWithIconRes(getContext(), R.mipmap.icon_my_friend, getString(R.string.workplus_friends));

        // In select mode the file-transfer row becomes a selectable entry and starts ticked if it
        // was preselected.
        if (isSelectMode()) {
            fileTransferHead.hideMore();
            fileTransferHead.showSelect();

            updateDeviceSelection();
        }

        listView.setDivider(null);
    }

    /**
     * Stops at the first preselected item that is the file-transfer item; an empty or null list
     * leaves the entry unselected.
     */
    private void updateDeviceSelection() {
        if (CollectionUtil.isEmpty(showListItems)) {
            return;
        }

        for (ShowListItem listItem : showListItems) {
            if (FileHelper.INSTANCE.isFileTransfer(listItem)) {
                setSelectedAll(true);
                return;
            }
        }
    }


    @Override
    protected View getFakeStatusBar() {
        return mVFakeStatusBar;
    }

    /**
     * Detaches the friend and invite rows and clears application rows, then re-queries
     * organizations, whose callback rebuilds all headers.
     */
    public void resetContactHeaders() {
        applyHeadViews.clear();
        listView.removeHeaderView(friendHead);
        listView.removeHeaderView(inviteHead);
        reloadOrganizations();
    }

    /**
     * Re-lays out headers from the current organization views; if none were built yet, no
     * organization rows appear.
     */
    public void refreshContactHeaders() {
        rebuildHeaders(orgHeadViews);
    }

    public void unregisterDataReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataChangedReceiver);
    }

    /**
     * Both actions go through LocalBroadcastManager, so only broadcasts sent inside this app
     * process reach the receiver.
     */
    public void registerDataReceiver() {
        IntentFilter intentFilter = new IntentFilter("CONTACT_DATA_CHANGED");
        intentFilter.addAction("REFRESH_ORGANIZATION");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataChangedReceiver, intentFilter);
    }

    /**
     * Any component can call this to make every registered ContactFragment reload its user list.
     */
    public static void sendContactDataChanged(Context context) {
        Intent intent = new Intent("CONTACT_DATA_CHANGED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendRefreshOrganization(Context context) {
        Intent intent = new Intent("REFRESH_ORGANIZATION");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * May run before the view exists, hence the titleBarHelper null check.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(null != titleBarHelper) {
            titleBarHelper.refreshNetworkStatus(NetworkUtil.isNetworkAvailable(AtworkApplication.appContext));
        }

        // Stored before the calls below because fetchOrganizations and loadApplyingChecks return
        // early while it is false.
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            EventTracker.getInstance().track(getActivity(), "CONTACT_FRAGMENT_SET_USER_VISIBLE_HINT");
            if(CollectionUtil.isEmpty(organizations)) {
                reloadOrganizations();
            } else {
                fetchOrganizations();
            }

            KeyboardUtils.setKeyboardVisible(mActivity, false);
            updateTabInfo();

            loadApplyingChecks();

            NoticeManager.getInstance().updateNotice(mActivity, 0L);

            refreshUsers();
        }
    }


    /**
     * Does nothing when online status is off in account settings; the callback ignores the
     * returned list and only redraws rows, since the store's users carry the status.
     */
    private void refreshUsers() {
        if(!AccountSettings.getInstance().isOnlineStatusEnabled()) {
            return;
        }

        userStore.checkOnlineStatus(mActivity, list -> contactAdapter.notifyDataSetChanged());
    }

    /**
     * Runs only while visible in browse mode; failures go to ErrorHandler and leave existing rows
     * in place.
     */
    public void loadApplyingChecks() {
        if (!userVisible || !UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            return;
        }

        OrganizationApi.getInstance().checkApplyingOrganizations(getActivity(), new OrganizationApi.OrganizationCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode);
            }

            @Override
            public void onSuccess(List<OrgApplyingCheckResponseJson.ApplyingCheck> applyingCheckList) {
                // Rebuilds when the size differs, an entry is missing, or the view count differs
                // from the list. Example: 2 cached checks with 2 views and an equal reply of 2
                // skips the rebuild; with org applications disabled the views stay at 0, so the
                // same reply of 2 takes this branch every time and returns below.
                if (applyingChecks.size() != applyingCheckList.size() || !applyingChecks.containsAll(applyingCheckList) || applyingCheckList.size() != applyHeadViews.size()) {
                    applyingChecks.clear();
                    applyingChecks.addAll(applyingCheckList);
                    applyHeadViews.clear();
                    //无添加权限的无邀请头布局
                    if(!AccountSettings.getInstance().isOrgApplyEnabled()) {
                        return;
                    }
                    rebuildHeaders(orgHeadViews);
                    // Each check becomes a header row built from its organization; addOrgHeaders
                    // picks them up from applyHeadViews on the rebuild that follows.
                    for (OrgApplyingCheckResponseJson.ApplyingCheck applyingCheck : applyingCheckList) {
                        ContactHeadView contactHeadView = ContactHeadView.createForApplying(mActivity, applyingCheck.org);
                        applyHeadViews.add(contactHeadView);
                    }

                    rebuildHeaders(orgHeadViews);
                }
            }
        });
    }

    /**
     * Sends the current list to OrganizationManager for syncing with the server; on success the
     * returned list replaces it and all organization rows are rebuilt. Gated the same way as
     * loadApplyingChecks.
     */
    public void fetchOrganizations() {
        if(!userVisible || !UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            return;
        }

        OrganizationManager.getInstance().syncOrganizations(getActivity(), organizations, new OrganizationManager.OrgCallback() {
            @Override
            public void onResult(OrganizationManager.OrgResult orgResult) {
                if (orgResult.success) {
                    organizations = orgResult.organizations;
                    buildOrgHeads();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode);
            }
        });
    }

    /**
     * Setting the adapter again after header changes lets the ListView wrap it with the current
     * headers; on older platform versions headers can only be added while no adapter is set, which
     * is why callers clear it first.
     */
    private void refreshAdapter() {
        if(null != contactAdapter) {
            listView.setAdapter(contactAdapter);
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the tab's icon and label from the tab settings stored under this fragment's mId.
     */
    private void updateTabInfo() {
        ImageLoader.getInstance().updateTab(mActivity, AppSettings.getInstance().getTab(mActivity, mId));
    }

    /**
     * Uses loader id 0, creating it on first use; forceLoad starts a new load even when data is
     * cached, and the result arrives in onLoadFinished.
     */
    private void restartLoader() {
        Loader loader = getLoaderManager().getLoader(0);
        if (loader == null) {
            loader = getLoaderManager().initLoader(0, null, this);
        }
        loader.forceLoad();
    }

    /**
     * removeHeaderView returns false for a view that is not attached, so removing every possible
     * header is harmless. The service-app row is removed under the same flag used to add it.
     */
    private void removeAllHeaders() {
        listView.removeHeaderView(latestSessionsTitle);
        for (SessionItemView sessionItemView : sessionItemViews) {
            listView.removeHeaderView(sessionItemView);
        }
        for (ContactHeadView headView : addedHeadViews) {
            listView.removeHeaderView(headView);
        }
        listView.removeHeaderView(blankTitle);
        listView.removeHeaderView(orgTitle);
        listView.removeHeaderView(moreSessionItem);
        listView.removeHeaderView(discussionHead);
        if(AppConfig.enableServiceApp) {
            listView.removeHeaderView(serviceAppHead);
        }

        listView.removeHeaderView(inviteHead);
        listView.removeHeaderView(friendHead);
        listView.removeHeaderView(deviceTitle);
        listView.removeHeaderView(fileTransferHead);

        removeEmployeeHeader();
    }

    /**
     * Display order follows the add order: spacer and function entries, organization title and
     * rows, application rows, device title and file transfer, then the employee title. A null list
     * adds no organization rows.
     */
    private void rebuildHeaders(List<ContactHeadView> orgHeadViews) {
        removeAllHeaders();
        //去除头布局后刷新
        listView.setAdapter(null);
        addFunctionHeaders();
        // Cleared only after removeAllHeaders has used it, or the previous views would never be
        // detached.
        addedHeadViews.clear();
        addOrgHeaders(orgHeadViews);
        addTopHeaders();

        addEmployeeHeader();

        refreshAdapter();
    }

    /**
     * Added after the organization rows, so the device section appears below them.
     */
    private void addTopHeaders() {
        if (!shouldShowDevice()) {
            return;
        }

        listView.addHeaderView(deviceTitle);
        listView.addHeaderView(fileTransferHead);
    }

    /**
     * Example: with devices enabled, browse mode shows the section; select mode shows it only for
     * a transfer handler that does not create a discussion; devices disabled hides it in every
     * mode.
     */
    private boolean shouldShowDevice() {
        if (!AccountSettings.getInstance().isDeviceEnabled()) {
            return false;
        }

        if (!isSelectMode()) {
            return true;
        }

        if (isTransferMode()) {
            return true;
        }

        return false;
    }

    /**
     * Keeps the flag and the file-transfer icon in step.
     */
    private void setSelectedAll(boolean selectedAll) {
        this.selectedAll = selectedAll;
        if (this.selectedAll) {
            fileTransferHead.select();

        } else {
            fileTransferHead.setUnselectedIcon();

        }
    }


    /**
     * The blank spacer goes in first and is taken out again when no entry followed it. Example:
     * select mode with friends disabled adds nothing after the spacer, so it is removed. Friends
     * are the only entry offered in both modes.
     */
    private void addFunctionHeaders() {
        boolean show = false;
        listView.addHeaderView(blankTitle);
        if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            listView.addHeaderView(discussionHead);
            show = true;
        }

        if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode) && AppConfig.enableServiceApp) {
            listView.addHeaderView(serviceAppHead);
            show = true;
        }

        if (AccountSettings.getInstance().isFriendEnabled()) {
            listView.addHeaderView(friendHead);
            show = true;
        }

        boolean isShowInviteHead = UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode) && AccountSettings.getInstance().isInviteEnabled();
        if(isShowInviteHead) {
            listView.addHeaderView(inviteHead);
            show = true;
        }

        if (!show) {
            listView.removeHeaderView(blankTitle);
        }
    }

    /**
     * Select mode lists every organization when the org config allows it there; browse mode lists
     * only those passing filterVisibleOrgs. Application rows are added only in browse mode with
     * org applications enabled.
     */
    private void addOrgHeaders(List<ContactHeadView> orgHeadViews) {
        if (!CollectionUtil.isEmpty(orgHeadViews)){
            if (!UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
                if(AppConfig.orgConfig.showInSelect()){
                    addOrgGroupHeaders(orgHeadViews);
                }
            } else {
                if (AppConfig.orgConfig.showInContact()) {
                    addOrgGroupHeaders(filterVisibleOrgs(orgHeadViews));
                }
            }
        }

        if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode) && !CollectionUtil.isEmpty(applyHeadViews) && AccountSettings.getInstance().isOrgApplyEnabled()) {
            addedHeadViews.addAll(applyHeadViews);
            for (ContactHeadView applyHeadView : applyHeadViews) {
                listView.addHeaderView(applyHeadView);
            }
        }

        if (!CollectionUtil.isEmpty(addedHeadViews)) {
            ContactHeadView headView = addedHeadViews.get(addedHeadViews.size() - 1);
        }
    }

    /**
     * Works on a copy, so the caller's list is untouched; heads without an organization are kept,
     * and only organizations the config manager reports as invisible are dropped.
     */
    @NonNull
    private List<ContactHeadView> filterVisibleOrgs(List<ContactHeadView> orgHeadViews) {
        List<ContactHeadView> visibleOrgHeadViews = new ArrayList<>();
        List<ContactHeadView> invisibleOrgHeadViews = new ArrayList<>();
        visibleOrgHeadViews.addAll(orgHeadViews);

        for (ContactHeadView orgHead : visibleOrgHeadViews) {
            Organization org = orgHead.getOrg();
            if(null != org && !AppConfigManager.getInstance().isOrgVisible(org.mOrgCode)) {
                invisibleOrgHeadViews.add(orgHead);
            }
        }
        visibleOrgHeadViews.removeAll(invisibleOrgHeadViews);
        return visibleOrgHeadViews;
    }

    /**
     * Records the views before adding them so the next rebuild can detach them.
     */
    private void addOrgGroupHeaders(List<ContactHeadView> contactHeadViews) {
        addedHeadViews.addAll(contactHeadViews);
        listView.addHeaderView(orgTitle);

        for (ContactHeadView contactHeadView : contactHeadViews) {
            listView.addHeaderView(contactHeadView);
        }
    }

    /**
     * Guards against the views not existing yet. The title's GONE visibility stands for detached:
     * with no users it is removed, and when users appear it is attached with the adapter cleared
     * and set again around the change.
     */
    private void updateEmployeeHeader() {
        if (avatarTitle == null || listView == null) {
            return;
        }
        if(userStore.getUsers().size() == 0){
            removeEmployeeHeader();
        } else if(View.GONE == avatarTitle.getVisibility()){
            listView.setAdapter(null);
            avatarTitle.setVisibility(View.VISIBLE);
            listView.addHeaderView(avatarTitle);
            refreshAdapter();
        }
    }

    /**
     * Only attaches the title when it is marked detached and users exist; the caller resets the
     * adapter afterwards.
     */
    private void addEmployeeHeader() {
        if (userStore.getUsers().size() != 0) {
            if (View.GONE == avatarTitle.getVisibility()) {
                avatarTitle.setVisibility(View.VISIBLE);
                listView.addHeaderView(avatarTitle);
            }
        }
    }

    /**
     * Marking it GONE is what lets the next add see it as detached.
     */
    private void removeEmployeeHeader() {
        avatarTitle.setVisibility(View.GONE);
        listView.removeHeaderView(avatarTitle);
    }

    /**
     * The query result arrives as an array whose first element is the organization list; a null
     * list leaves everything as it was. A non-null list rebuilds rows and then starts the remote
     * application check and sync, both still gated on visibility and mode.
     */
    public void reloadOrganizations() {
        OrganizationManager.getInstance().queryOrganizations(getActivity(), results -> {
            List<Organization> organizations = (List<Organization>) results[0];
            if (organizations == null) {
                return;
            }

            this.organizations = organizations;
            buildOrgHeads();
            loadApplyingChecks();
            fetchOrganizations();
        });
    }

    /**
     * Assumes organizations is non-null; every caller assigns it just before. Null entries are
     * skipped, and each head gets its click action for the current mode before all headers are
     * rebuilt.
     */
    private void buildOrgHeads() {

            orgHeadViews = null;
            orgHeadViews = new ArrayList<>();
        LogUtil.e(" size ---> " + organizations.size());
            for (Organization org : organizations) {
                if (org == null) {
                    continue;
                }

                ContactHeadView headView = ContactHeadView.createForOrganization(mActivity, selectMode, org);
                bindOrgClick(headView, org);
                orgHeadViews.add(headView);
            }

            rebuildHeaders(orgHeadViews);

            // Outside browse mode the activity is given the organization list plus the section
            // names to exclude: FRIEND and EMPLOYEE always, DEVICE only when the device section
            // shows here.
            if (!UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
                List<String> excluded = new ArrayList<String>();
                if (shouldShowDevice()) {
                    excluded.add("DEVICE");
                }
                excluded.add("FRIEND");
                excluded.add("EMPLOYEE");
                UserSelectActivity.showOrganizations(getActivity(), organizations, (ArrayList<String>) excluded);
            }
    }

    /**
     * True only for SELECT; the click wiring below treats NO_SELECT and SELECT separately and
     * wires no taps for any other mode.
     */
    private boolean isSelectMode() {
        return UserSelectActivity.SelectMode.SELECT.equals(selectMode);
    }

    /**
     * Transfer mode is select mode with a transfer handler whose message goes to existing targets,
     * not to a newly created discussion.
     */
    private boolean isTransferMode() {
        return  UserSelectActivity.SelectMode.SELECT.equals(selectMode)
                && selectHandler != null
                && selectHandler instanceof TransferMessageControlAction
                && !((TransferMessageControlAction)selectHandler).isNeedCreateDiscussion();
    }

    /**
     * Inside UserSelectActivity in select mode, hands the activity the full user list and flags
     * users it reports as excluded or preselected; flags are only set here, never cleared.
     */
    public void refreshContacts() {
        if (isSelectMode() && getActivity() instanceof UserSelectActivity) {
            UserSelectActivity activity = (UserSelectActivity) getActivity();
            activity.setContactUsers(userStore.getUsers());
            List<ShowListItem> excluded = activity.getExcludedItems();
            List<ShowListItem> preSelected = activity.getPreSelectedItems();
            for (User user : userStore.getUsers()) {
                if ((excluded.contains(user) || preSelected.contains(user))) {
                    user.mSelect = true;
                }
            }


        }

        // Fallback adapter when initViews has not run yet, so store users still reach an adapter.
        if (null == contactAdapter) {
            contactAdapter = new ContactAdapter(getActivity(), true);
            contactAdapter.setSearchMode(false);
            contactAdapter.setShowAvatar(true);
        }

        contactAdapter.setContacts(userStore.getUsers());
        updateEmployeeHeader();
    }

    /**
     * Browse mode opens the organization's employee tree; select mode tells UserSelectActivity to
     * show that organization without the employee section and enter it; other modes get no click
     * action.
     */
    private void bindOrgClick(ContactHeadView headView, Organization organization) {
        if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            headView.setOnClickListener(v -> {
                Intent intent = EmployeeTreeActivity.createIntent(getContext(), organization);
                getContext().startActivity(intent);
            });
        } else if (isSelectMode()) {
            headView.setOnClickListener(v -> {
                List<String> excluded = new ArrayList<String>();
                excluded.add("EMPLOYEE");
                UserSelectActivity.showOrganization(getActivity(), organization, (ArrayList<String>) excluded);
                ((UserSelectActivity) getActivity()).enterOrganization(organization);
            });
        }
    }


    /**
     * The scroll listener hides or shows MainActivity's tab bar using the threshold of 20 passed
     * to ListScrollListener, and returns early once the fragment is no longer added.
     */
    private void initListeners() {
        ListScrollListener listScrollListener = new ListScrollListener() {
            @Override
            public void onHideBar() {
                FragmentActivity activity = getActivity();
                if (!isAdded()) {
                    return;
                }
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.getTabBar().hide();
                }
            }

            @Override
            public void onShowBar() {
                FragmentActivity activity = getActivity();
                if (!isAdded()) {
                    return;
                }
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.getTabBar().show();
                }
            }
        };
        listScrollListener.attach(listView);
        listScrollListener.setThreshold(20);
        listView.setOnScrollListener(listScrollListener);
        if(null != inviteHead) {
            inviteHead.setOnClickListener(v -> {
                String url = ServerConfig.getInstance().getInviteUrl();
                WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(url).setNeedShare(false);
                startActivity(WebViewActivity.newIntent(mActivity,webViewControlAction));
            });
        }
        // Returns false so the touch still reaches scrolling and item clicks after the keyboard is
        // hidden.
        listView.setOnTouchListener((v, event) -> {
            KeyboardUtils.hideKeyboard(getActivity());
            return false;
        });
        moreSessionItem.setOnClickListener(v -> {
            clickCount++;
            rebuildHeaders(orgHeadViews);
        });

        // The search covers users and discussions, plus devices when the device feature is on; it
        // only opens inside MainActivity.
        searchButton.setOnClickListener(view -> {
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                List<SearchType> list = new ArrayList<>();
                list.add(SearchType.SEARCH_USER);
                list.add(SearchType.SEARCH_DISCUSSION);
                if (AccountSettings.getInstance().isDeviceEnabled()) {
                    list.add(SearchType.SEARCH_DEVICE);
                }
                mainActivity.openSearch(list.toArray(new SearchType[0]));
            }
        });

        // Header rows are added without data, so getItemAtPosition returns null for them and the
        // null check keeps header taps from being treated as users.
        if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            backButton.setOnClickListener(v -> {
                finish();
            });
            friendHead.setOnClickListener(v -> {
                startActivity(MyFriendsActivity.createIntent(mActivity));
            });

            discussionHead.setOnClickListener(v -> {
                Intent intent = DiscussionListActivity.createIntent(getActivity());
                startActivity(intent);
            });

            serviceAppHead.setOnClickListener(v -> {
                Intent intent = AppListActivity.createIntent(getActivity());
                startActivity(intent);
            });
            listView.setOnItemClickListener((parent, view, position, id) -> {
                User user = (User) parent.getItemAtPosition(position);
                if (null == user) {
                    return;
                }

                Intent intent = PersonalInfoActivity.newIntent(getActivity().getApplicationContext(), user);
                startActivity(intent);
            });

            // Fetches the logged-in user asynchronously and opens a chat with that user; the
            // isAdded check skips starting it if the fragment left in the meantime.
            fileTransferHead.setOnClickListener(v -> {

                AtworkApplication.getLoginUser(new UserApi.UserCallback() {
                    @Override
                    public void onSuccess(@NonNull User user) {
                        if (isAdded()) {

                            ChatSession chatSession = ChatSession.create(SessionType.User, user);
                            ChatManager.getInstance().enterChatSession(chatSession);

                            Intent intent = ChatDetailActivity.newIntent(getActivity(), user.mUserId);
                            intent.putExtra("return_back", true);
                            getActivity().startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });

            });


        } else if (isSelectMode()) {
            // In select mode header taps drive UserSelectActivity's own screens, while user rows
            // and the file-transfer entry go through selectUser.
            if (AccountSettings.getInstance().isFriendEnabled()) {
                friendHead.setOnClickListener(v -> {
                    UserSelectActivity.showFriends(getActivity(), CollectionUtil.asList("FRIEND"));
                    ((UserSelectActivity) getActivity()).enterFriends();
                });
            }
            discussionHead.setOnClickListener(v -> {
                if (getActivity() instanceof UserSelectActivity) {
                    UserSelectActivity activity = (UserSelectActivity) getActivity();
                    activity.enterDiscussions();
                }
            });
            listView.setOnItemClickListener((parent, view, position, id) -> {
                User user = (User) parent.getItemAtPosition(position);

                if (null == user) {
                    return;
                }

                selectUser(user);
            });

            // Fetches the file-transfer user, applies selectedAll to it, passes it to selectUser,
            // and sets the icon from the user's resulting selection state.
            fileTransferHead.setOnClickListener(v -> {

                FileHelper.INSTANCE.getFileTransferUser(new UserApi.UserCallback() {
                    @Override
                    public void onSuccess(@NonNull User user) {
                        user.select(selectedAll);
                        selectUser(user);
                        if(user.isSelect()) {
                            fileTransferHead.select();
                        } else {
                            fileTransferHead.setUnselectedIcon();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });
            });
        }
    }

    /**
     * Only works inside UserSelectActivity. Single select stores the one user in the static
     * SelectionHolder and finishes with RESULT_OK and an empty intent, so the result is read from
     * the holder.
     */
    private void selectUser(User user) {
        if (!(getActivity() instanceof UserSelectActivity)) {
            return;
        }

        UserSelectActivity activity = (UserSelectActivity) getActivity();

        if (singleSelect) {
            user.select();
            List<User> list = new ArrayList<>(1);
            list.add(user);
            UserSelectActivity.SelectionHolder.setSelected(list);

            Intent intent = new Intent();
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        } else {
            // Adding a user past the limit shows the max tip; a full selection returns silently;
            // deselecting an already selected user always passes.
            if (!user.mSelect && !activity.canSelectMore()) {
                toast(selectParams.getMaxTip());
                return;
            } else if(!user.mSelect && activity.isSelectionFull()) {
                return;
            }

            user.select();
            activity.handleSelect(user);
        }
    }

    /**
     * Ignores the id and arguments; restartLoader always uses id 0.
     */
    @Override
    public Loader<List<User>> onCreateLoader(int id, Bundle args) {
        return new UserListLoader(getActivity());
    }

    /**
     * Merges preselected flags only when select params supplied items, then replaces the whole
     * store and pushes it into the adapter.
     */
    public void setUsers(Loader<List<User>> loader, List<User> data) {
        List<User> users = showListItems != null ? mergeSelected(data, showListItems) : data;
        userStore.clear();
        userStore.addUsers(users);
        refreshContacts();
    }

    /**
     * Returns the same list with matching users flagged, or the input unchanged when either
     * argument is null.
     */
    private List<User> mergeSelected(List<User> users, List<ShowListItem> showListItems) {
        if (null == users || null == showListItems) {
            return users;
        }
        // The preselected items are forwarded to the activity once each.
        for (ShowListItem showListItem : showListItems) {
            if(null == showListItem) {
                continue;
            }
            ((UserSelectActivity) getActivity()).handleSelect(showListItem);
        }

        // Each user is checked against every item, so the cost is users times items; users are
        // only ever flagged here, never unflagged.
        for (User user : users) {
            if (null == user) {
                continue;
            }
            for (ShowListItem showListItem : showListItems) {
                if(null == showListItem) {
                    continue;
                }
                // IDs match case-insensitively here, unlike the exact equals used in the onItem
                // callbacks.
                if (showListItem.getId().equalsIgnoreCase(user.mUserId)) {
                    user.mSelect = true;
                }
            }
        }
        return users;
    }

    /**
     * Flags only the first user whose id equals the item's exactly, ticks the file-transfer entry
     * when the item is the file-transfer item, then redraws.
     */
    @Override
    public void onItemSelected(ShowListItem item) {
        Vector<User> users = userStore.getUsers();
        for (User user : users) {
            if (user.mUserId.equals(item.getId())) {
                user.mSelect = true;
                break;
            }
        }

        if (FileHelper.INSTANCE.isFileTransfer(item)) {
            setSelectedAll(true);
        }
        refreshContacts();
    }

    /**
     * Mirror of onItemSelected: clears the first matching user and unticks the file-transfer entry
     * for the file-transfer item.
     */
    @Override
    public void onItemRemoved(ShowListItem item) {
        Vector<User> users = userStore.getUsers();
        for (User user : users) {
            if (user.mUserId.equals(item.getId())) {
                user.mSelect = false;
                break;
            }
        }

        if (FileHelper.INSTANCE.isFileTransfer(item)) {
            setSelectedAll(false);
        }
        refreshContacts();
    }

    /**
     * No break here, so every user carrying a matching id is flagged for each added item.
     */
    @Override
    public void onItemsAdded(List<? extends ShowListItem> items) {
        Vector<User> users = userStore.getUsers();
        for (ShowListItem listItem : items) {
            for (User user : users) {
                if (user.mUserId.equals(listItem.getId())) {
                    user.mSelect = true;
                }
            }
        }
        refreshContacts();
    }

    @Override
    public void onItemsRemoved(List<? extends ShowListItem> items) {
        Vector<User> users = userStore.getUsers();
        for (ShowListItem listItem : items) {
            for (User user : users) {
                if (user.mUserId.equals(listItem.getId())) {
                    user.mSelect = false;
                }
            }
        }
        refreshContacts();
    }

    /**
     * Null until the first organization query returns a list.
     */
    public List<Organization> getOrganizations() {
        return organizations;
    }

    /**
     * Redraws user rows and each organization head's status background; skipped until both the
     * adapter and organization heads exist.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (null != contactAdapter && null != orgHeadViews) {
            contactAdapter.notifyDataSetChanged();
            for (ContactHeadView orgHeadView : orgHeadViews) {
                orgHeadView.updateStatusBackground();
            }
        }
    }

    /**
     * Uses the tab name configured for mId, falling back to the contact string when empty; a
     * NullPointerException during the lookup leaves the empty default.
     */
    public String getTitleText() {
        String title = "";

        try {
            title = AppSettings.getInstance().getTab(AtworkApplication.appContext, mId).name;
            title = TextUtils.isEmpty(title) ? AtworkApplication.getResourceString(R.string.item_contact, new Object[0]) : title;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * The main bar shows the configured tab name, while the common bar always shows the fixed
     * contact string.
     */
    private void updateTitle() {
        mainTitleText.setText(getTitleText());
        commonTitleText.setText(R.string.item_contact);
    }

    /**
     * Forwards availability to the title bar; before initViews runs there is no helper and the
     * change is ignored.
     */
    @Override
    public void onNetworkChanged(NetworkBroadcastReceiver.NetworkState networkState) {
        if(null != titleBarHelper) {
            titleBarHelper.refreshNetworkStatus(networkState.hasNetwork());
        }
    }

    /**
     * Returns false, reporting that this fragment does not consume the back press.
     */
    @Override
    protected boolean onBackPressed() {
        return false;
    }
}
