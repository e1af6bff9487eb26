/*
 * Shows one organization's tree of departments and employees in a ListView and loads each level
 * from the server only when it is first expanded. In a host UserSelectActivity it acts as a
 * picker: employee and department choices go through that activity, and it can close after a
 * single pick. Otherwise it is a browser where tapping an employee opens a profile, and its "more"
 * menu can leave the organization or switch into a sync mode. In sync mode, contacts picked in
 * SelectContactHead are written to the phone's contacts on a worker thread, which reports progress
 * through SyncHandler. rootItems holds the loaded tree, and refresh rebuilds the flat adapter list
 * from it each time selection or expansion changes. onCreate reads the arguments, onViewCreated
 * runs init, which builds the adapters and starts the root load, and only then are the listeners
 * attached.
 */
package com.selnotro.atwork.modules.contact.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson.EmployeeTreeNode;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.BottomMenuDialog;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.config.AppConfigManager;
import com.selnotro.atwork.infrastructure.contact.ContactSyncer;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.TreeItem;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.manager.model.ContactCheckParams;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.activity.SyncContactFailedActivity;
import com.selnotro.atwork.modules.contact.adapter.ContactAdapter;
import com.selnotro.atwork.modules.contact.adapter.OrganizationTreeAdapter;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity.SelectMode;
import com.selnotro.atwork.modules.group.listener.DiscussionListener;
import com.selnotro.atwork.modules.group.listener.EmployeesTreeCallback;
import com.selnotro.atwork.modules.group.component.SelectContactHead;
import com.selnotro.atwork.modules.group.listener.ItemSelectListener;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.watermark.WatermarkHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Besides showing the tree, the fragment listens to the tree adapter for department checkbox taps,
 * to SelectContactHead for sync actions, and to itself and the head for selection changes while
 * sync mode is on.
 */
public class OrganizationTreeFragment extends BaseFragment implements ItemSelectListener, EmployeesTreeCallback, DiscussionListener {
    private static final String TAG = "ac";
    /**
     * Cap on how many contacts may be chosen for syncing, checked by canSelectMore and
     * canSelectAll; it is static and not final, so it is shared by every instance.
     */
    private static int maxSelectNum = 500;
    /**
     * Set from the arguments in onCreate or through setOrganization; it must be non-null before
     * the view is created, because initViews, init and every server query read it.
     */
    public Organization organization;

    /**
     * Top-level nodes returned by loadRootOrganization; refresh walks them recursively, and the
     * selection callbacks cast each one to EmployeeTreeNode.
     */
    public List<TreeItem> rootItems = new ArrayList<>();

    private ListView contactTreeView;


    private ListView searchListView;
    private SelectContactHead selectContactHead;
    private TextView contactTitleView;
    private Button okButton;
    private TextView searchMoreView;
    private TextView mTvTitle;
    private SearchHeadView searchHeadView;

    private AlertDialogBuilder syncProgressDialog;

    /**
     * Contacts the sync thread could not write; cleared at the start of each run and handed to
     * SyncContactFailedActivity from the summary dialog.
     */
    private ArrayList<ShowListItem> failedItems = new ArrayList<>();
    /**
     * Becomes true whenever the progress dialog is dismissed; the sync thread checks it before
     * each contact and stops without posting a completion message.
     */
    private boolean syncCancelled;
    private boolean syncMode = false;

    private OrganizationTreeAdapter treeAdapter;
    private ContactAdapter searchAdapter;

    /**
     * Extra items from the select parameters; addItemToAdapter marks any employee whose id matches
     * one of them as selected, and onItemRemoved takes items out again.
     */
    private List<? extends ShowListItem> preselectedItems;

    private UserSelectControlAction selectControlAction;
    /**
     * Stays NO_SELECT when no select parameters arrive, and init resets it to NO_SELECT if the
     * parameters supplied null.
     */
    private SelectMode selectMode = SelectMode.NO_SELECT;
    private UserSelectActivity.Scene selectCallback;

    private boolean excludeSelf;

    /**
     * Employee lists already fetched by onTreeSelected, keyed by department node, so choosing the
     * same department again skips the request; clearSelections also walks these keys.
     */
    private Map<EmployeeTreeNode, List<Employee>> loadedEmployees = new HashMap<>();

    /**
     * Boxed value from the select parameters; it stays null when none were given and is passed
     * as-is to setSendAll on every query.
     */
    private Boolean optionFlag;
    /**
     * True only when the select parameters allow exactly one pick: a max of 1 gives true, while 20
     * or -1 give false.
     */
    private boolean singleSelect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are optional; without select parameters every select field keeps its
        // default and the fragment behaves as a plain browser.
        if (getArguments() != null) {
            this.selectControlAction = getArguments().getParcelable("DATA_USER_SELECT_PARAMS");
            this.organization = getArguments().getParcelable(EmployeeTreeActivity.EXTRA_ORGANIZATION);
            if (null != selectControlAction) {
                this.selectMode = selectControlAction.getSelectMode();
                this.selectCallback = selectControlAction.getScene();
                this.excludeSelf = selectControlAction.isSuggestiveHideMe();
                this.singleSelect = 1 == selectControlAction.getMax();
                this.preselectedItems = selectControlAction.getExtraItems();
                this.optionFlag = selectControlAction.getSendAll();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_organization, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first because it creates treeAdapter, which the select-mode block below
        // and the listeners use.
        init();
        // In select mode the fragment's own title bar is hidden, and the adapter is detached,
        // given the single-select flag, then set again so the list rebinds its rows with that
        // flag.
        if (SelectMode.SELECT.equals(selectMode)) {
            View titleBarContactTreeLayout = view.findViewById(R.id.title_bar_contact_tree_layout);
            titleBarContactTreeLayout.setVisibility(View.GONE);
            this.contactTreeView.setAdapter(null);
            treeAdapter.setSingleSelect(singleSelect);
            this.contactTreeView.setAdapter(treeAdapter);
        }
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the "more" entry is recomputed from buildMenuOptions, so it follows
        // changes to the settings it reads.
        updateSearchMoreVisibility();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initViews(View rootView) {
        // Hook from BaseFragment that binds the views; it must run before init, which adds the
        // search header and sets the adapters on these lists.
        contactTreeView = (ListView) rootView.findViewById(R.id.contact_tree_view);
        searchListView = (ListView) rootView.findViewById(R.id.lw_contact_search);
        contactTitleView = (TextView) rootView.findViewById(R.id.tv_contact_title);
        searchMoreView = (TextView) rootView.findViewById(R.id.title_bar_contact_tree_search_more);
        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_contact_tree_title);
        mTvTitle.setText(organization.mName);
        selectContactHead = (SelectContactHead) rootView.findViewById(R.id.select_user_contact_head);
        selectContactHead.setSyncActionListener(this);
        okButton = (Button) rootView.findViewById(R.id.async_contact_to_mobile_ok);
        // The OK button starts gray; updateOkButton darkens it and shows the count once at least
        // one contact is chosen.
        okButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
        // Built here for every mode, but init adds it to the list only in NO_SELECT mode, and sync
        // mode removes it and adds it back.
        searchHeadView = new SearchHeadView(mActivity);
        searchHeadView.setHint(R.string.action_search);
        initSyncDialog();
    }

    public void updateSearchMoreVisibility() {
        // The menu list is built off the main thread, and the entry is hidden during sync mode or
        // when no option remains. For example, an owner for whom syncing is not allowed gets an
        // empty list, so the entry is hidden.
        loadMenuOptionsAsync(new ResultCallback<List<String>>() {
            @Override
            public void onResult(List<String> result) {
                if (syncMode || CollectionUtil.isEmpty(result)) {
                    searchMoreView.setVisibility(View.GONE);
                } else {
                    searchMoreView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initSyncDialog() {
        // The maximum of 100 matches the percentage SyncHandler computes for each progress
        // message.
        syncProgressDialog = new AlertDialogBuilder(mActivity).setStyle(AlertDialogBuilder.DialogStyle.PROGRESS).setIndeterminate().setTitle(getResources().getString(R.string.syncing_contact)).setShowProgress().setMax(100);
        // Any dismissal counts as a cancel, including the dismiss SyncHandler performs after a
        // finished run; the next startSyncContacts resets the flag.
        syncProgressDialog.setOnDismissListener(dialog -> syncCancelled = true);
    }


    /**
     * The OK button and the "more" entry are wired in every mode; the remaining listeners depend
     * on selectMode, and a mode other than SELECT or NO_SELECT gets none of them.
     */
    private void setListeners() {
        okButton.setOnClickListener(v -> {
            // An empty selection only shows a toast; otherwise the user must confirm before
            // startSyncContacts runs.
            if (CollectionUtil.isEmpty(selectContactHead.getSelectedContact())) {
                ToastUtil.showToast(getResources().getString(R.string.select_user_zero));
                return;
            }
            AlertDialogBuilder builder = new AlertDialogBuilder(mActivity, AlertDialogBuilder.DialogStyle.SIMPLE);
            builder.setContent(R.string.ask_to_sync_contact_to_mobile);
            builder.setOnConfirmListener(dialog -> startSyncContacts()).show();
        });

        searchMoreView.setOnClickListener(v -> loadMenuOptionsAsync(strings -> showMoreMenu(strings)));

        if (selectMode.equals(SelectMode.SELECT)) {
            // Returning false leaves the touch unconsumed, so scrolling and item clicks still work
            // after the keyboard is hidden.
            contactTreeView.setOnTouchListener((v, event) -> {
                KeyboardUtils.hideKeyboard(mActivity);
                return false;
            });
            // In select mode, tapping an employee changes its selection and tapping any other row
            // expands or collapses it.
            contactTreeView.setOnItemClickListener((parent, view, position, id) -> {
                TreeItem model = (TreeItem) parent.getItemAtPosition(position);
                if (model.getItemType() == TreeItem.ItemType.Employee){
                    final EmployeesTreeResponseJson.Employee item= (EmployeesTreeResponseJson.Employee) model;

                    if (mActivity instanceof UserSelectActivity) {
                        UserSelectActivity usa = (UserSelectActivity) mActivity;
                        // With single select, the tapped employee becomes the whole result: it is
                        // put in the head, copied into SelectionHolder, and the activity finishes
                        // with RESULT_OK and an empty intent.
                        if (this.singleSelect) {
                            model.select();
                            Employee e = item.toEmployee();
                            selectContactHead.onItemSelected(e);
                            UserSelectActivity.SelectionHolder.setSelected(selectContactHead.getSelectedContact());
                            Intent data = new Intent();
                            mActivity.setResult(Activity.RESULT_OK, data);
                            mActivity.finish();
                            return;
                        } else {
                            // Deselecting is always allowed. Selecting is refused with the max tip
                            // when the activity allows no more, and refused silently when the
                            // selection is already full.
                            if (!model.selected && !usa.canSelectMore()) {
                                toast(selectControlAction.getMaxTip());
                                return;
                            }

                            if (!model.selected && usa.isSelectionFull()) {
                                return;
                            }
                            // The row's flag is changed, the activity records the employee, and
                            // refresh rebuilds the rows from the activity's selected ids.
                            model.select();
                            usa.handleSelect(item.toEmployee());
                            refresh();
                        }
                    }
                } else {
                    toggleExpand(model);
                }
            });
        } else if (selectMode.equals(SelectMode.NO_SELECT)){
            // In browse mode, an employee tap opens the profile unless sync mode is on; in sync
            // mode it changes that contact's selection, and only adding one is checked against the
            // cap.
            contactTreeView.setOnItemClickListener((parent, view, position, id) -> {
                TreeItem model = (TreeItem) parent.getItemAtPosition(position);
                if (model.getItemType() == TreeItem.ItemType.Employee) {
                    if (!syncMode) {
                        openEmployeeProfile((EmployeesTreeResponseJson.Employee) model);
                    } else {
                        if (!model.selected) {
                            if (!canSelectMore()) {
                                ToastUtil.showToast(getResources().getString(R.string.sync_max_alert));
                                return;
                            }
                        }
                        EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee)model;
                        model.select();
                        // The converted Employee goes to each sync listener, which adds or removes
                        // it by its select state; the head and this fragment are the listeners
                        // registered while sync mode is on.
                        onItemSelectChanged(employee.toEmployee());
                        refresh();
                        updateOkButton();
                    }
                } else {
                    toggleExpand(model);
                }
            });

            // Gaining focus opens ContactSearchFragment as a dialog limited to this organization's
            // code, then clears focus so a later tap can focus the field again; losing focus does
            // nothing.
            searchHeadView.getEditTextSearch().setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    return;
                }
                ContactSearchFragment contactSearchFragment = new ContactSearchFragment();
                if (!contactSearchFragment.isVisible()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data_org_code", organization.mOrgCode);
                    contactSearchFragment.setArguments(bundle);
                    contactSearchFragment.show(getFragmentManager(), "Contact_Search");
                    searchHeadView.clearFocus();
                }
            });


            // Head search results replace the tree with the search list until the search is
            // cancelled.
            selectContactHead.setSelectUserSearchListener(new SelectContactHead.SelectUserSearchListener() {
                @Override
                public void onSearchResult(List<? extends ShowListItem> result, List<String> query, boolean allMatched) {
                    if (isAdded()) {
                        contactTreeView.setVisibility(View.GONE);
                        searchListView.setVisibility(View.VISIBLE);
                        // Any result whose id matches a contact already in the head is shown
                        // checked; the nested loop compares every selected contact with every
                        // result.
                        for (ShowListItem item : selectContactHead.getSelectedContact()) {
                            for (ShowListItem item2 : result) {
                                if (item.getId().equals(item2.getId())) {
                                    item2.select(true);
                                }
                            }
                        }
                        searchAdapter.clear();
                        searchAdapter.addAll(result);
                        // Passes the query strings to prefetchAvatars, which redraws the search
                        // list when loading returns.
                        prefetchAvatars(query);
                    }
                }

                @Override
                public void onSearchTextChanged(String key) {
                }

                @Override
                public void onSearchCancelled() {
                    contactTreeView.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                }

                @Override
                public void onSearchItemDeselected(ShowListItem item) {
                    // An index of -1 means the removed contact is not among the current results,
                    // so nothing changes.
                    int index = searchAdapter.getPosition(item);
                    if (-1 != index) {
                        searchAdapter.getItem(index).select(false);
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            });

            searchListView.setOnTouchListener((v, event) -> {
                // Only the keyboard of the head's search field is hidden; returning false keeps
                // the list's own touch handling.
                KeyboardUtils.hideKeyboard(mActivity, selectContactHead.searchEditText);
                return false;
            });

            searchListView.setOnItemClickListener((parent, view, position, id) -> {
                // Rows here are Employee objects; only adding one is checked against the sync cap,
                // and the tapped row is rebound at once instead of redrawing the whole list.
                Employee item = (Employee) parent.getItemAtPosition(position);
                if (!item.mSelect) {
                    if (!canSelectMore()) {

                        ToastUtil.showToast(getResources().getString(R.string.sync_max_alert));
                        return;
                    }
                }
                item.select();
                ((ContactListItemView) view).bindUserItem(item);
                onItemSelectChanged(item);
                // Resets the head's search text after every pick.
                selectContactHead.searchEditText.setText("");
            });

            // While syncing, back leaves sync mode and stays on the tree; otherwise the activity
            // closes with a slide-out animation.
            getView().findViewById(R.id.title_bar_contact_tree_back).setOnClickListener(v -> {
                if (syncMode) {
                    KeyboardUtils.hideKeyboard(new WeakReference<Activity>(mActivity));
                    exitSyncMode();
                } else {
                    mActivity.finish();
                    mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            });
        }

    }

    private void showMoreMenu(List<String> dataList) {
        BottomMenuDialog dialog = new BottomMenuDialog();
        // Menu results are matched by their displayed string, so these comparisons use the same
        // resources buildMenuOptions adds.
        dialog.setMenuItems(dataList.toArray(new String[0]));
        dialog.setOnMenuItemClickListener((res -> {
            dialog.dismiss();
            if (getResources().getString(R.string.sync_contact_to_mobile).equals(res)) {
                // Sync mode needs both contact permissions, asked one after the other: write
                // first, then read. enterSyncMode runs only when both are granted, and either
                // denial shows an alert.
                PermissionManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        PermissionManager.getInstance().requestPermissions(OrganizationTreeFragment.this, new String[]{Manifest.permission.READ_CONTACTS}, new PermissionCallback(){
                            @Override
                            public void onGranted() {
                                enterSyncMode();
                            }

                            @Override
                            public void onDenied(String permission) {
                                KeyboardUtils.showPermissionAlert(getContext(), permission);
                            }
                        });
                    }

                    @Override
                    public void onDenied(String permission) {
                        KeyboardUtils.showPermissionAlert(getContext(), permission);
                    }
                });
            }
            // The owner only sees a notice that owners cannot leave; anyone else must confirm, and
            // the fragment finishes once exitOrganization succeeds, while a failure goes to
            // ErrorHandler.
            if (getResources().getString(R.string.exit_organization).equals(res)) {
                // The id must be non-null, since equals is called on it.
                String userId = AccountManager.getInstance().getLoginUserId(getActivity());
                if (userId.equals(organization.mOwner)) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(getActivity(), AlertDialogBuilder.DialogStyle.SIMPLE);
                    builder.setContent(R.string.admin_not_allow_exit_org);
                    builder.setSingleButton().show();
                }else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(getActivity(), AlertDialogBuilder.DialogStyle.SIMPLE);
                    builder.setContent(R.string.ask_exit_organization);
                    builder.setOnConfirmListener(dialog1 -> {
                        OrganizationManager.getInstance().exitOrganization(mActivity, organization.mOrgCode, new OrganizationManager.ExitCallback() {
                            @Override
                            public void onSuccess() {
                                OrganizationTreeFragment.this.finish();
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                ErrorHandler.handleError(errorCode, errorMsg);
                            }
                        });
                    }).show();
                }
            }
        }));
        dialog.show(getChildFragmentManager(), "show_more_employee_tree");
    }

    public void prefetchAvatars(List<String> userIds){
        // Redraws the search list once the avatar load reports back, whatever the result list
        // holds.
        UserManager.getInstance().loadAvatars(getActivity(), userIds, new ResultCallback<List<String>>() {
            @Override
            public void onResult(List<String> result) {
                searchAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The menu options are built on the shared executor and the callback runs on the main thread
     * from onPostExecute; the lint suppression covers the anonymous task holding a reference to
     * the fragment.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadMenuOptionsAsync(ResultCallback<List<String>> callback) {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                return buildMenuOptions();
            }

            @Override
            protected void onPostExecute(List<String> result) {
                deliverResult(result);
            }

            protected void deliverResult(List<String> result) {
                callback.onResult(result);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    @NonNull
    private List<String> buildMenuOptions() {
        List<String> dataList = new ArrayList<>();
        dataList.add(getString(R.string.exit_organization));
        if (canSyncContacts()) {
            dataList.add(getString(R.string.sync_contact_to_mobile));
        }
        //自己为管理员，不能退出
        String userId = AccountManager.getInstance().getLoginUserId(getActivity());
        if (userId.equals(organization.mOwner) || !AccountSettings.getInstance().isExitAllowed()) {
            dataList.remove(getString(R.string.exit_organization));
        }
        return dataList;
    }

    private boolean canSyncContacts() {
        // Syncing needs contact mode 1. With that set, an organization without app config allows
        // it, and a configured one allows it only when the current user's employee record there is
        // marked senior.
        if (AccountSettings.getInstance().getContactMode() != 1) {
            return false;
        }
        if (!AppConfigManager.getInstance().isOrgConfigured(getActivity(), organization.mOrgCode)) {
            return true;
        }

        String userId = AccountManager.getInstance().getLoginUserId(getActivity());
        Employee employee = EmployeeManager.getInstance().getEmployee(getActivity(), userId, organization.mOrgCode);
        if (null != employee && employee.senior) {
            return true;
        }
        return false;
    }


    private void updateOkButton() {
        // For example, three selected contacts show the numbered OK label with "3" in black; zero
        // brings back the gray plain label.
        int count = selectContactHead.getSelectedContact().size();
        if (count > 0) {
            okButton.setTextColor(getResources().getColor(R.color.common_item_black));
            okButton.setText(getResources().getString(R.string.ok_with_num, "" + count));
        } else {
            okButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
            okButton.setText(getResources().getString(R.string.ok));
        }
    }


    /**
     * The no-argument Handler constructor binds to the looper of the thread creating the fragment,
     * so messages posted from the sync thread are handled there.
     */
    private SyncHandler syncHandler = new SyncHandler(this);
    /**
     * Holds the head and this fragment only between enterSyncMode and exitSyncMode, so selection
     * events fan out only during sync.
     */
    private List<DiscussionListener> selectChangeListeners = new ArrayList<>();
    /**
     * Filled from UserSelectActivity in select mode; employees with these ids always render as
     * selected.
     */
    private List<String> initialSelectedIds = new ArrayList<>();
    /**
     * Rebuilt by each refresh from the host activity or the head, then read by addItemToAdapter.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Ids whose avatars have already been requested; each expansion requests only ids not yet in
     * this list.
     */
    private List<String> expandedUserIds = new ArrayList<>();

    /**
     * The progress dialog is shown at 0 before the worker thread starts. After a 500 ms pause,
     * each contact that syncs posts a progress message and each failure goes to failedItems. One
     * completion message follows unless the run was cancelled or interrupted, in which case sync
     * mode and the selection are left as they are.
     */
    private void startSyncContacts() {

        syncCancelled = false;
        syncProgressDialog.show();
        syncProgressDialog.setProgress(0);
        ContactSyncer contactSyncer = new ContactSyncer(mActivity.getContentResolver());
        new Thread(() -> {
            try {
                Thread.currentThread().sleep(500);
                int i = 0;
                failedItems.clear();
                // The list comes from the head at the moment the thread runs, after the 500 ms
                // pause.
                List<ShowListItem> items = selectContactHead.getSelectedContact();
                for (ShowListItem item : items) {
                    if (syncCancelled) {
                        return;
                    }

                    if (contactSyncer.syncContact(item)) {
                        i++;
                        // 23：进度更新
                        Message msg = Message.obtain();
                        msg.what = 23;
                        msg.arg1 = i;
                        // Progress counts only successes against the total: 3 synced of 4 gives 3
                        // * 100 / 4 = 75, so a run with failures ends below 100.
                        msg.arg2 = items.size();
                        syncHandler.sendMessage(msg);
                    } else {
                        failedItems.add(item);
                    }
                }

                // 24：同步结束，arg1 为成功数，arg2 为失败数
                Message msg = Message.obtain();
                msg.arg1 = i;
                msg.arg2 = failedItems.size();
                msg.what = 24;
                syncHandler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }


    /**
     * Static with a weak reference, so pending messages do not keep the fragment alive; once it
     * has been collected, messages are dropped.
     */
    public static class SyncHandler extends Handler {
        private WeakReference<OrganizationTreeFragment> fragmentRef;

        public SyncHandler(OrganizationTreeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            OrganizationTreeFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return;
            }
            switch (msg.what) {
                case 23: {
                    // The integer division is safe because a progress message is only sent from
                    // inside the loop, where the item list has at least one entry.
                    fragment.syncProgressDialog.setProgress(msg.arg1 * 100 / msg.arg2);
                    break;
                }
                case 24: {
                    // Completion clears department checks and listener selections, leaves sync
                    // mode, and closes the progress dialog (which sets syncCancelled through its
                    // listener) before the summary shows the success and failure counts.
                    fragment.clearSelections();
                    fragment.exitSyncMode();
                    fragment.syncProgressDialog.dismiss();
                    AlertDialogBuilder syncFinishDialog = new AlertDialogBuilder(fragment.mActivity, AlertDialogBuilder.DialogStyle.SIMPLE);
                    syncFinishDialog.setContent(fragment.getResources().getString(R.string.sync_finish, msg.arg1 + "", msg.arg2 + "")).setConfirmText(fragment.getResources().getString(R.string.ok));
                    // With no failures, the summary has one button; otherwise it gets a second
                    // button, and confirming opens SyncContactFailedActivity with failedItems.
                    if (msg.arg2 == 0) {
                        syncFinishDialog.setSingleButton();
                    } else {
                        syncFinishDialog.setCancelText(fragment.getResources().getString(R.string.sync_check_fail_record)).setOnConfirmListener(dialog1 ->
                                fragment.startActivity(SyncContactFailedActivity.newIntent(fragment.mActivity, fragment.failedItems)));
                    }
                    syncFinishDialog.show();
                    break;
                }
            }
        }
    }


    private boolean exceedsSelectLimit(EmployeeTreeNode node) {
        // A max of -1 turns the check off; otherwise, with a max of 100, a department of 150
        // employees exceeds it and one of 80 does not.
        int max = selectControlAction.getMax();
        return -1 != max && max < node.allEmployeeCount;
    }

    private boolean isLargeOrg(EmployeeTreeNode node) {
        // A fixed threshold of 500 employees, applied to whole departments in sync mode.
        return 500 < node.allEmployeeCount;
    }


    /**
     * Collapsing and re-expanding a node that is already loaded only redraws; an unloaded node
     * first fetches its level, and only a success marks it loaded and expanded, so after a failure
     * the next tap tries again.
     */
    private void toggleExpand(final TreeItem model) {
        if (model.expand) {
            model.expand = false;
            refresh();
        } else {
            if (model.loaded) {
                model.expand = true;
                refresh();
            } else {
                String rootId = model.id;
                int level = model.level;
                loadingDialog.show();
                // Selectable is true in every mode except NO_SELECT, and the send-all flag is
                // passed through even when null.
                ContactCheckParams contactCheckParams = ContactCheckParams.getInstance().setSelectable(SelectMode.NO_SELECT != selectMode).setSendAll(optionFlag);
                OrganizationManager.getInstance().queryOrganizationTree(AtworkApplication.appContext, organization.mOrgCode, rootId, level, contactCheckParams, new OrganizationApi.TreeCallback() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        loadingDialog.dismiss();
                        if (!ErrorHandler.isCommonError(errorCode)) {
                            ToastUtil.showToast(R.string.network_not_good);
                        }
                    }

                    @Override
                    public void onSuccess(List<EmployeeTreeNode> root) {
                        EmployeeTreeNode loadedNode = ((EmployeeTreeNode) model);
                        // Only the first node of the response is read, so a successful reply must
                        // contain at least one node.
                        loadedNode.children = root.get(0).children;

                        Iterator<EmployeeTreeNode> nodeIt = loadedNode.children.iterator();
                        while (nodeIt.hasNext()) {
                            EmployeeTreeNode node = nodeIt.next();
                            // New children and employees take the parent's selected state, so a
                            // checked department shows its freshly loaded contents checked.
                            node.selected = model.selected;
                        }

                        loadedNode.employees = root.get(0).employees;

                        Iterator<EmployeesTreeResponseJson.Employee> empIt = loadedNode.employees.iterator();
                        while (empIt.hasNext()) {
                            EmployeesTreeResponseJson.Employee employee = empIt.next();
                            employee.selected = model.selected;
                        }

                        model.expand = true;
                        model.loaded = true;
                        refresh();
                        loadingDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Created by loadRootOrganization, which must run before toggleExpand or onTreeSelected use
     * it; init ensures this.
     */
    private LoadingDialog loadingDialog;


    private void openEmployeeProfile(final EmployeesTreeResponseJson.Employee employee) {
        // Profiles open only in browse mode; the full user is loaded first, and the activity
        // starts only if the fragment is still attached when the load returns.
        if (!SelectMode.NO_SELECT.equals(selectMode)) {
            return;
        }

        UserManager.getInstance().loadUser(mActivity, employee.userId, employee.domainId, new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                if (null != getActivity()) {
                    Intent personalIntent = PersonalInfoActivity.newIntent(getActivity(), user);
                    startActivity(personalIntent);
                }

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    private void init() {
        // Select parameters can carry a null mode, which is treated as NO_SELECT.
        if (null == selectMode) {
            selectMode = SelectMode.NO_SELECT;
        }

        boolean select = false;
        // Only select mode asks the adapter for checkboxes and copies the host activity's initial
        // selection ids.
        if (SelectMode.SELECT.equals(selectMode)) {
            select = true;
            Activity activity = mActivity;
            if (activity instanceof UserSelectActivity) {
                initialSelectedIds = ((UserSelectActivity) activity).getInitialSelectedIds();
            }
        }

        if (SelectMode.NO_SELECT.equals(selectMode)) {
            // The search header is added only in browse mode; sync mode removes it and adds it
            // back.
            contactTreeView.addHeaderView(searchHeadView);
        }


        treeAdapter = new OrganizationTreeAdapter(mActivity, select, organization, this);
        treeAdapter.setSuggestiveHideMe(excludeSelf);
        searchAdapter = new ContactAdapter(mActivity, true);
        contactTreeView.setAdapter(treeAdapter);
        searchListView.setAdapter(searchAdapter);
        // Must come after the adapters are set, because its success path calls refresh, which
        // fills treeAdapter.
        loadRootOrganization();

        // A watermark is drawn over the tree unless the organization's mode is "none", compared
        // ignoring case.
        if (!"none".equalsIgnoreCase(AppConfigManager.getInstance().getWatermarkMode(organization.mOrgCode))) {
            WatermarkHelper.attach(mActivity, contactTreeView, organization.mOrgCode);
        }
    }

    public void loadRootOrganization() {
        loadingDialog = new LoadingDialog(mActivity);
        loadingDialog.show();
        ContactCheckParams contactCheckParams = ContactCheckParams.getInstance().setSelectable(SelectMode.NO_SELECT != selectMode).setSendAll(optionFlag);
        // The root query uses id "-1" at level 0, and success replaces rootItems entirely before
        // redrawing.
        OrganizationManager.getInstance().queryOrganizationTree(AtworkApplication.appContext, organization.mOrgCode, "-1", 0, contactCheckParams, new OrganizationApi.TreeCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                if (!ErrorHandler.isCommonError(errorCode)) {
                    ToastUtil.showToast(R.string.network_not_good);
                }
            }

            @Override
            public void onSuccess(List<EmployeeTreeNode> root) {
                rootItems.clear();
                for (TreeItem item: root) {
                    rootItems.add(item);
                }
                refresh();
                loadingDialog.dismiss();
            }
        });


    }

    public void clearAdapter() {
        treeAdapter.clear();
    }

    /**
     * The new organization is also written back into the arguments, so onCreate of a recreated
     * fragment reads this one.
     */
    public void setOrganization(Organization organization) {
        this.organization = organization;
        if (null != getArguments()) {
            getArguments().putParcelable(EmployeeTreeActivity.EXTRA_ORGANIZATION, this.organization);
        }

        if (null != treeAdapter) {
            treeAdapter.setOrganization(this.organization);
        }
    }

    public void refresh() {
        // Selected ids come from the host: the activity's list in a picker, or the ids in the head
        // when shown by EmployeeTreeActivity; any other host keeps the previous list.
        if (mActivity instanceof UserSelectActivity) {
            UserSelectActivity usa = (UserSelectActivity) mActivity;
            this.selectedIds = usa.getSelectedIds();
        } else if (mActivity instanceof EmployeeTreeActivity) {
            this.selectedIds = getSelectedContact();
        }
        if (null != treeAdapter) {
            treeAdapter.clear();
        }
        for (TreeItem node : rootItems) {
            // Every root is marked top and re-added recursively, so the adapter always mirrors the
            // current expand state of rootItems.
            node.top = true;
            addItemToAdapter(node, true);
        }
    }

    public List<String> getSelectedContact() {
        List<String> results = new ArrayList<>();
        List<ShowListItem> items = selectContactHead.getSelectedContact();
        for (ShowListItem item : items) {
            results.add(item.getId());
        }
        return results;
    }

    /**
     * Only departments whose employees were fetched are unchecked; the head's current contacts are
     * then reported as removed to the sync listeners.
     */
    public void clearSelections() {
        List<ShowListItem> selUsers = selectContactHead.getSelectedContact();
        for (EmployeeTreeNode entry : loadedEmployees.keySet()) {
            setSubtreeSelected(entry, false);
        }
        notifySelectListeners(selUsers, false);
    }

    private void addItemToAdapter(TreeItem model, boolean top) {
        if (model instanceof EmployeesTreeResponseJson.Employee) {
            final EmployeesTreeResponseJson.Employee item= (EmployeesTreeResponseJson.Employee) model;
            // The employee's flag is recomputed on every refresh from initial ids, current ids and
            // preselected items, so a flag set directly on the model lasts only while one of these
            // lists agrees with it.
            model.selected = initialSelectedIds.contains(item.userId) || selectedIds.contains(item.userId);
            if (!CollectionUtil.isEmpty(preselectedItems)) {
                for (ShowListItem showListItem: preselectedItems) {
                    if (showListItem.getId().equals(item.userId)) {
                        model.selected = true;
                        break;
                    }
                }
            }
        }

        if (model instanceof EmployeesTreeResponseJson.Employee){
            final EmployeesTreeResponseJson.Employee item= (EmployeesTreeResponseJson.Employee) model;
            // With excludeSelf set, the logged-in user's row is left out of the adapter, though it
            // stays in the tree.
            if (!excludeSelf) {
                treeAdapter.add(model);
            } else {
                if (!item.userId.equals(AccountManager.getInstance().getLoginUserId(mActivity))) {
                    treeAdapter.add(model);
                }
            }
        } else {
            treeAdapter.add(model);
        }

        // Children of an expanded root get top true; their own children get false, because
        // recursion passes false for every deeper level.
        if (model.expand) {
            List<String> newUserIds = new ArrayList<>();
            for (TreeItem node : model.getChildren()) {
                node.top = top;
                addItemToAdapter(node, false);
                if (node instanceof EmployeesTreeResponseJson.Employee){
                    final EmployeesTreeResponseJson.Employee item= (EmployeesTreeResponseJson.Employee) node;
                    if (!expandedUserIds.contains(item.userId)) {
                        newUserIds.add(item.userId);
                    }
                }
            }

            // New ids are put at the front, and avatars are requested for them even when the list
            // is empty; the adapter redraws when loading returns.
            expandedUserIds.addAll(0, newUserIds);
            UserManager.getInstance().loadAvatars(mActivity, newUserIds, new ResultCallback<List<String>>() {
                @Override
                public void onResult(List<String> result) {
                    if (null != treeAdapter) {
                        treeAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }


    @Override
    public void onItemSelected(ShowListItem showListItem) {
        // Marks the matching employee in every loaded department, then redraws.
        for (TreeItem root : rootItems) {
            markSelectedItem((EmployeeTreeNode) root, showListItem, true);
        }
        refresh();
    }

    @Override
    public void onItemRemoved(ShowListItem showListItem) {
        // The item leaves preselectedItems as well, or the next refresh would mark it selected
        // again through its id match there.
        if (!CollectionUtil.isEmpty(preselectedItems)) {
            preselectedItems.remove(showListItem);
        }

        for (TreeItem root : rootItems) {
            markSelectedItem((EmployeeTreeNode) root, showListItem, false);
        }
        refresh();
    }


    @Override
    public void onItemsAdded(List<? extends ShowListItem> items) {
        for (TreeItem root : rootItems) {
            markSelectedList((EmployeeTreeNode) root, items, true);
        }
        refresh();
    }

    @Override
    public void onItemsRemoved(List<? extends ShowListItem> items) {
        for (TreeItem root : rootItems) {
            markSelectedList((EmployeeTreeNode) root, items, false);
        }
        refresh();
    }

    private void markSelectedList(EmployeeTreeNode node, List<? extends ShowListItem> items, boolean selected) {
        // Direct employees are compared with every item; each child subtree is then walked once
        // per item through markSelectedItem.
        for (EmployeesTreeResponseJson.Employee employee : node.employees) {
            for (ShowListItem item : items) {
                if (employee.userId.equals(item.getId())) {
                    employee.selected = selected;
                }
            }
        }
        for (EmployeeTreeNode child : node.children) {
            for (ShowListItem item : items) {
                markSelectedItem(child, item, selected);
            }
        }
    }

    private void markSelectedItem(EmployeeTreeNode node, ShowListItem item, boolean selected) {
        // Recurses through every loaded child, setting the flag on each employee whose id matches,
        // wherever it appears.
        for (EmployeesTreeResponseJson.Employee employee : node.employees) {
            if (item.getId().equals(employee.userId)) {
                employee.selected = selected;
            }
        }

        for (EmployeeTreeNode child : node.children) {
            markSelectedItem(child, item, selected);
        }
    }


    @Override
    public void onTreeSelected(EmployeeTreeNode node) {
        if (loadedEmployees.containsKey(node)) {
            // The negation of isLimitExempt becomes the selected value: a non-exempt department is
            // selected, an exempt one is cleared.
            applyLoadedEmployees(node, loadedEmployees.get(node), !node.isLimitExempt(AtworkApplication.appContext, excludeSelf));
        } else {
            if (null != mActivity) loadingDialog.show();
            if (!node.isLimitExempt(AtworkApplication.appContext, excludeSelf)) {
                if (mActivity instanceof UserSelectActivity) {
                    if (exceedsSelectLimit(node)) {
                        toast(selectControlAction.getMaxTip());
                        loadingDialog.dismiss();
                        return;
                    }
                } else if (mActivity instanceof EmployeeTreeActivity && syncMode) {
                    if (isLargeOrg(node)) {
                        ToastUtil.showToast(getResources().getString(R.string.sync_max_alert));
                        loadingDialog.dismiss();
                        return;
                    }
                }
            }

            if (mActivity instanceof UserSelectActivity) {
                UserSelectActivity usa = (UserSelectActivity) mActivity;
                // With the activity's limit on, a non-exempt department is refused silently when
                // the selection is full or the department has more than one employee; a one-person
                // department with room proceeds.
                if (usa.isSelectLimitEnabled() && !node.isLimitExempt(AtworkApplication.appContext, excludeSelf)
                        && (usa.isSelectionFull() || 1 < node.allEmployeeCount)) {
                    loadingDialog.dismiss();
                    return;
                }
            }
            ContactCheckParams contactCheckParams = ContactCheckParams.getInstance().setSelectable(SelectMode.NO_SELECT != selectMode).setSendAll(optionFlag);
            OrganizationManager.getInstance().queryEmployees(mActivity, organization.mOrgCode, node.id, contactCheckParams, new OrganizationApi.EmployeesCallback() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    if (!ErrorHandler.isCommonError(errorCode)) {
                        ToastUtil.showToast(R.string.network_not_good);
                    }
                }

                @Override
                public void onSuccess(List<Employee> employeeList) {
                    applyLoadedEmployees(node, employeeList, !node.isLimitExempt(AtworkApplication.appContext, excludeSelf));
                    // Cached after applying, so the cache holds the list with the current user
                    // already removed.
                    loadedEmployees.put(node, employeeList);
                    loadingDialog.dismiss();
                }
            });
        }
    }

    void applyLoadedEmployees(EmployeeTreeNode node, List<Employee> employeeList, boolean filterExcludeEmployeeSelf) {
        // Removal happens in place, so the caller's list, and the cache entry built from it,
        // change too.
        removeSelfFromList(employeeList);
        if (mActivity instanceof UserSelectActivity) {
            UserSelectActivity usa = (UserSelectActivity) mActivity;
            // In a picker, a full department that does not fit shows the max tip; otherwise the
            // department subtree is flagged and the whole list goes to the activity.
            if (filterExcludeEmployeeSelf && !usa.canSelectAll(employeeList)) {
                toast(selectControlAction.getMaxTip());
                return;
            }
            setSubtreeSelected(node, filterExcludeEmployeeSelf);
            usa.applySelection(employeeList, filterExcludeEmployeeSelf);
        }
        if (mActivity instanceof EmployeeTreeActivity && syncMode){
            // In sync mode the same check uses the 500 cap, and an accepted list is sent to the
            // sync listeners as one batch before the OK label is updated.
            if (filterExcludeEmployeeSelf && !canSelectAll(employeeList)) {
                ToastUtil.showToast(mActivity.getResources().getString(R.string.sync_max_alert));
                return;
            }
            setSubtreeSelected(node, filterExcludeEmployeeSelf);
            notifySelectListeners(employeeList, filterExcludeEmployeeSelf);
            updateOkButton();
        }
    }

    //隐藏自己时，从列表中去除当前用户
    private void removeSelfFromList(List<Employee> employeeList){
        // Only the first entry matching the current user is removed.
        if(excludeSelf){
            Employee e = null;
            for(Employee o : employeeList){
                if (User.isCurrentUser(AtworkApplication.appContext, o.userId)){
                    e = o;
                    break;
                }
            }
            if(null!=e){
                employeeList.remove(e);
            }
        }
    }

    private void setSubtreeSelected(EmployeeTreeNode root, boolean selected) {
        // Sets only department flags down the subtree; employee rows follow from the listeners and
        // refresh.
        root.selected = selected;
        for (EmployeeTreeNode node : root.children) {
            setSubtreeSelected(node, selected);
        }
    }


    public boolean canSelectMore() {
        // With 499 selected, adding one gives 500, which is still allowed; with 500 selected it is
        // refused.
        return selectContactHead.getSelectedNum() + 1 <= maxSelectNum;
    }

    public boolean canSelectAll(List<Employee> employeeList) {
        // Only contacts not yet chosen count: with 498 chosen and five employees, two of them
        // already chosen, the third new one makes 501, so the result is false.
        int sel = 0;
        for (Employee e : employeeList) {
            if (selectContactHead.isSelectedContact(e)) {
                continue;
            }
            sel ++;
            if (selectContactHead.getSelectedNum() + sel > maxSelectNum) {
                return false;
            }
        }
        return true;
    }





    public void enterSyncMode() {
        // Switches the adapter to checkboxes and puts the head and this fragment in the listener
        // list, head first, so each selection updates the head before the tree redraws; the head's
        // search is limited to this organization's employees.
        syncMode = true;
        treeAdapter.setSelectedMode(true);
        contactTreeView.removeHeaderView(searchHeadView);
        mTvTitle.setText(getResources().getText(R.string.sync_contact_to_mobile));
        selectChangeListeners.add(selectContactHead);
        selectChangeListeners.add(this);
        selectContactHead.setVisibility(View.VISIBLE);
        contactTitleView.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        searchMoreView.setVisibility(View.GONE);
        updateOkButton();

        selectContactHead.setSearchModeAndOrgCodes(CollectionUtil.asList(organization.mOrgCode), CollectionUtil.asList("EMPLOYEE"));
    }


    public void exitSyncMode() {
        // Reverses enterSyncMode; clearing the listener list stops selection fan-out. The "more"
        // entry comes back only when contact mode is 1, without re-running buildMenuOptions.
        syncMode = false;
        treeAdapter.setSelectedMode(false);
        mTvTitle.setText(mActivity.getResources().getText(R.string.contact_tree_title));
        contactTreeView.addHeaderView(searchHeadView);
        selectChangeListeners.clear();
        selectContactHead.setVisibility(View.GONE);
        contactTitleView.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        if (AccountSettings.getInstance().getContactMode() == 1) {
            searchMoreView.setVisibility(View.VISIBLE);
        }
    }

    public void notifySelectListeners(List<? extends ShowListItem> items, boolean selected) {
        // Does nothing outside sync mode, where the listener list is empty.
        for (DiscussionListener listener : selectChangeListeners) {
            if (selected) {
                listener.onItemsAdded(items);
            } else {
                listener.onItemsRemoved(items);
            }
        }
    }

    @Override
    public void onItemSelectChanged(ShowListItem showListItem) {
        // Each listener gets an add or a remove based on the item's current select state, and the
        // OK label is updated even when no listener is registered.
        for (DiscussionListener listener : selectChangeListeners) {
            if (showListItem.isSelect()) {
                listener.onItemSelected(showListItem);
            } else {
                listener.onItemRemoved(showListItem);
            }
        }
        updateOkButton();
    }

    @Override
    protected boolean onBackPressed() {
        // Back finishes through BaseFragment and returns false.
        finish();
        return false;
    }


}
