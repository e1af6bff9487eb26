/*
 * Runs a keyword search screen: typing, the IME search key or a tap on the label starts a search
 * with a fresh random id, which a SearchTask runs after 800 ms on a Handler. The task queries one
 * backend per SearchType in the arguments, and each asynchronous callback drops its answer unless
 * its id still equals the fragment's current searchId, so only the latest keyword reaches the
 * pager adapter. resultStates records, per type, whether an answer is pending, empty or non-empty,
 * and picks the welcome panel, result pager or no-result view.
 */
package com.selnotro.atwork.modules.search.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.service.search.ContactSearchManager;
import com.selnotro.atwork.service.search.DiscussionSearchManager;
import com.selnotro.atwork.component.recyclerview.layoutManager.FlowLayoutManager;
import com.selnotro.atwork.listener.TextWatcherAdapter;
import com.selnotro.atwork.manager.model.ContactCheckParams;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.app.service.AppCacheService;
import com.selnotro.atwork.modules.chat.manager.BingSearchManager;
import com.selnotro.atwork.modules.chat.data.ChatDataManager;
import com.selnotro.atwork.modules.chat.service.SessionManager;
import com.selnotro.atwork.modules.file.helper.FileHelper;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.search.adapter.SearchResultPagerAdapter;
import com.selnotro.atwork.modules.search.adapter.WelcomeEntryAdapter;
import com.selnotro.atwork.modules.search.activity.NewSearchActivity;
import com.selnotro.atwork.modules.search.model.NewSearchControlAction;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.selnotro.atwork.modules.search.model.SearchType.SEARCH_APP;
import static com.selnotro.atwork.modules.search.model.SearchType.SEARCH_BING;
import static com.selnotro.atwork.modules.search.model.SearchType.SEARCH_DEVICE;
import static com.selnotro.atwork.modules.search.model.SearchType.SEARCH_DISCUSSION;
import static com.selnotro.atwork.modules.search.model.SearchType.SEARCH_MESSAGES;
import static com.selnotro.atwork.modules.search.model.SearchType.SEARCH_USER;

public class SearchFragment extends BaseFragment {


    /**
     * Arguments parcel read in parseArguments; when it is absent every field derived from it keeps
     * its default.
     */
    private NewSearchControlAction controlAction;

    private SearchAction searchMode = SearchAction.DEFAULT;

    private SelectToHandleAction selectAction;

    /**
     * When true, removeSelf strips the current user from local employee results.
     */
    private boolean hideSelf = false;


    private WelcomeEntryAdapter welcomeAdapter;

    private SearchResultPagerAdapter resultAdapter;

    /**
     * Set only from the arguments; containsType and both adapters read it, so it must come through
     * the arguments before any search runs.
     */
    private SearchType[] searchTypes;

    private View backView;

    private EditText keyEdit;

    private ImageView cancelView;

    private RelativeLayout welcomeLayout;

    private RecyclerView welcomeList;

    private TabLayout tabLayout;

    private ViewPager resultPager;

    private TextView labelView;

    private View noResultView, resultView;

    private boolean searching;

    /**
     * Id of the latest search; each task and backend callback compares its own id with this field
     * and discards its work on a mismatch, so replacing it cancels all earlier searches.
     */
    private String searchId;

    private SearchTask searchTask;

    /**
     * Pager position kept by the page listener; setupTabs selects the tab at this index after
     * building custom tab views.
     */
    private int currentPage = 0;

    /**
     * Created with no Looper argument, so it posts SearchTask to the looper of the thread that
     * constructed the fragment.
     */
    private Handler mHandler = new Handler();

    /**
     * Per-type outcome of the current search: null means reset and not yet answered, true means
     * items arrived, false means an empty answer. A key is added on its type's first answer, and
     * later resets only clear the values.
     */
    private Map<SearchType, Boolean> resultStates = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters: bindListeners uses the view fields, and parseArguments must run before
        // setupAdapters because the adapters are built from searchTypes, searchMode and
        // selectAction.
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
        parseArguments();
        setupAdapters();
    }

    private void setupAdapters() {

        // add adapters
        welcomeAdapter = new WelcomeEntryAdapter(getActivity(), searchTypes);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        //设置自动测量
        flowLayoutManager.setAutoMeasureEnabled(true);
        welcomeList.setLayoutManager(flowLayoutManager);
        welcomeList.setAdapter(welcomeAdapter);

        resultAdapter = new SearchResultPagerAdapter(getActivity());
        resultAdapter.setTypes(searchTypes);
        resultAdapter.setSearchStyle(searchMode);
        resultAdapter.setHandleAction(selectAction);
        // Touching the result list hides the soft keyboard.
        resultAdapter.setTouchListener(() -> {
            KeyboardUtils.hideKeyboard(getActivity(), keyEdit);
        });
        resultPager.setAdapter(resultAdapter);
        tabLayout.setupWithViewPager(resultPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Unselected tabs use the grey color and the selected tab black; the tab listener in
        // bindListeners applies the same pair to the custom tab views.
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.common_text_color_999), ContextCompat.getColor(getContext(), R.color.common_item_black));

        // Must follow setupWithViewPager, which creates one tab per adapter page; setupTabs then
        // swaps in custom views.
        setupTabs();


    }

    @Override
    protected void initViews(View view) {
        backView = view.findViewById(R.id.title_bar_chat_search_back);
        keyEdit = (EditText) view.findViewById(R.id.title_bar_chat_search_key);
        cancelView = (ImageView) view.findViewById(R.id.title_bar_chat_search_cancel);
        labelView = (TextView) view.findViewById(R.id.title_ba_search_label);
        welcomeList = (RecyclerView) view.findViewById(R.id.rv_welcome_list);
        welcomeLayout = (RelativeLayout) view.findViewById(R.id.rl_search_welcome);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout_search);
        resultPager = (ViewPager) view.findViewById(R.id.vp_search_result);
        noResultView = view.findViewById(R.id.ll_no_result);
        resultView = view.findViewById(R.id.rl_search_result);
    }

    /**
     * Reads the control action from the arguments under a fixed key; with no bundle or no parcel,
     * searchTypes stays null, the mode stays DEFAULT, selectAction stays null and hideSelf stays
     * false.
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            controlAction = bundle.getParcelable("DATA_NEW_SEARCH_CONTROL_ACTION");
            if (controlAction != null) {
                searchTypes = controlAction.getSearchTypes();
                searchMode = controlAction.getSearchAction();
                selectAction = controlAction.getSelectToHandleAction();
                hideSelf = controlAction.isHideSelf();

            }

        }

        // A select-to-handle flow tags a NewSearchActivity host with an action tag; any other host
        // is left untouched.
        if (selectAction != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof NewSearchActivity) {
                ((NewSearchActivity) activity).setActionTag("TAG_HANDLE_SELECT_TO_ACTION");
            }

        }

    }


    /**
     * Walks the tabs already created by setupWithViewPager and skips null ones.
     */
    private void setupTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(resultAdapter.createTabView(getActivity(), i));
                if (currentPage == i) {
                    tab.select();
                }
            }
        }
    }

    private void bindListeners() {

        backView.setOnClickListener(v -> {
            onBackPressed();
        });

        resultPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Remembered so setupTabs can reselect this page.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // tv_custom inside the custom tab view is recolored here: black for selected and
                // reselected tabs, grey for unselected ones.
                if (tab.getCustomView() != null) {
                    ((TextView) (tab.getCustomView().findViewById(R.id.tv_custom))).setTextColor(ContextCompat.getColor(getContext(), com.selnotro.atwork.R.color.common_item_black));

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    ((TextView) (tab.getCustomView().findViewById(R.id.tv_custom))).setTextColor(ContextCompat.getColor(getContext(), com.selnotro.atwork.R.color.common_text_color_999));

                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    ((TextView) (tab.getCustomView().findViewById(R.id.tv_custom))).setTextColor(ContextCompat.getColor(getContext(), com.selnotro.atwork.R.color.common_item_black));

                }
            }
        });

        keyEdit.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable editable) {

                // The cancel icon and the label show only while the field has text; the label also
                // needs AppConfig's show-label flag.
                if (!StringUtils.isEmpty(editable.toString())) {
                    cancelView.setVisibility(View.VISIBLE);
                    showLabel();
                } else {
                    cancelView.setVisibility(View.GONE);
                    hideLabel();
                }

                // Typing starts a search only when the text is empty, which resets the screen, or
                // when the config's skip-empty-search flag is on; otherwise the user must press
                // the IME search key or tap the label.
                if (!shouldSearch(editable.toString())) {
                    return;
                }


                startSearch(editable.toString());


            }
        });

        // The IME search action and the label click both bypass shouldSearch and search the
        // current text after hiding the keyboard.
        keyEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(getActivity(), keyEdit);
                startSearch(keyEdit.getText().toString());
                return true;

            }
            return false;
        });

        labelView.setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(getActivity(), keyEdit);
            startSearch(keyEdit.getText().toString());

        });

        // setText("") runs the text watcher with empty text, which issues a new searchId so
        // pending callbacks are dropped; resetSearch then restores the welcome panel.
        cancelView.setOnClickListener(v -> {
            keyEdit.setText("");
            resetSearch();
        });


    }

    /**
     * Examples: empty text returns true; "abc" returns true only if isSkipEmptySearch is set,
     * otherwise false.
     */
    private boolean shouldSearch(String keyword) {
        if (StringUtils.isEmpty(keyword)) {
            return true;
        }

        if (AppConfig.config.isSkipEmptySearch()) {
            return true;
        }

        return false;
    }

    private void hideLabel() {
        labelView.setVisibility(View.GONE);
    }

    private void showLabel() {
        if (AppConfig.config.isShowLabel()) {
            labelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the keyboard first, then finishes the fragment and returns false.
     */
    @Override
    protected boolean onBackPressed() {
        // hide keyboard if showing
        KeyboardUtils.hideKeyboard(getActivity(), keyEdit);
        // finish current fragment
        finish();
        return false;
    }


    /**
     * A new UUID is issued on every call, even for empty text, so any waiting task or in-flight
     * callback becomes stale. Example: typing "a" then "b" 200 ms apart posts two tasks; when the
     * first runs at 800 ms its id no longer matches and it returns, and only the second, at 1000
     * ms, searches.
     */
    private void startSearch(String keyword) {
        searchId = UUID.randomUUID().toString();
        searching = true;
        // Marks every recorded outcome as pending, so only answers to the new search decide
        // visibility.
        resetResultStates();

        // Empty text shows the welcome panel instead of posting a task.
        if (StringUtils.isEmpty(keyword)) {
            resetSearch();
            return;
        }
        // delayed start; tasks whose id is no longer current do nothing
        searchTask = new SearchTask(searchId, keyword);
        mHandler.postDelayed(searchTask, 800L);
    }

    /**
     * Clears the results, shows the welcome panel, hides both result views and returns the pager
     * to its first page.
     */
    private void resetSearch() {
        resultAdapter.clearItems();
        welcomeLayout.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        resultPager.setCurrentItem(0);
    }


    /**
     * Does nothing unless hideSelf is set. Matches are collected first and removed afterwards, so
     * the list is not changed while it is being iterated; the caller's list itself is modified.
     */
    private void removeSelf(List<ShowListItem> dataList) {
        if (!hideSelf) {
            return;
        }

        List<ShowListItem> removed = new ArrayList<>();
        for (ShowListItem object : dataList) {
            if (User.isCurrentUser(AtworkApplication.appContext, object.getId())) {
                removed.add(object);
            }
        }
        if (!CollectionUtil.isEmpty(removed)) {
            dataList.removeAll(removed);
        }

    }

    /**
     * Keeps every key but sets its value to null.
     */
    private void resetResultStates() {
        for (Map.Entry<SearchType, Boolean> entry : resultStates.entrySet()) {
            entry.setValue(null);
        }
    }

    /**
     * True only when every recorded type answered empty; a pending (null) or non-empty type makes
     * it false. Types that never answered are not in the map and do not count, and an empty map
     * yields true.
     */
    private boolean allResultsEmpty() {
        for (Boolean entry : resultStates.values()) {
            if (entry == null || true == entry) {
                return false;
            }
        }
        return true;
    }

    /**
     * Records the type's outcome, then acts in one of three ways. An empty answer while all
     * recorded types are empty shows the no-result view. A non-empty answer shows the result
     * pager. An empty answer while another type is pending or non-empty changes nothing. Example:
     * users answer with 3 items and the pager shows; discussions then answer empty, users is still
     * true, so the pager stays.
     */
    private <V> void updateResultVisibility(SearchType type, List<V> items) {
        resultStates.put(type, !CollectionUtil.isEmpty(items));
        if (CollectionUtil.isEmpty(items) && allResultsEmpty()) {
            noResultView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
            welcomeLayout.setVisibility(View.GONE);
        } else if (!CollectionUtil.isEmpty(items)) {
            noResultView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            welcomeLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Linear scan of searchTypes, which must have been supplied by the arguments.
     */
    public boolean containsType(SearchType type) {
        return Arrays.asList(searchTypes).contains(type);
    }


    public void addResults(SearchType type, List<? extends ShowListItem> userList) {
        resultAdapter.addItems(type, userList);

    }

    /**
     * Appends each incoming item whose id is not already among the user results, comparing ids
     * pairwise, to the list returned by getItems for SEARCH_USER, then notifies the adapter.
     * Duplicates inside data itself are not filtered. Example: existing ids [1,2] and data [2,3]
     * add only 3.
     */
    public void mergeUsers(List<ShowListItem> data) {
        List<ShowListItem> filtered = new ArrayList<>();

        List<ShowListItem> list = resultAdapter.getItems(SearchType.SEARCH_USER);

        for (ShowListItem item : data) {
            boolean duplicated = false;
            for (ShowListItem itemLocal : list) {
                if (item.getId().equals(itemLocal.getId())) {
                    duplicated = true;
                    break;
                }
            }
            if (!duplicated) {
                filtered.add(item);
            }
        }

        list.addAll(filtered);
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * 加载用户 info
     * @param localIds 通信录的 ids
     */
    public void loadUserInfo(@Nullable List<String> localIds, List<User> args) {
        // Runs only when args is non-empty; localIds alone trigger nothing. It queries users for
        // the ids of args followed by localIds, and on completion refreshes the adapter without
        // using the returned list.
        if (!CollectionUtil.isEmpty(args)) {
            List<String> ids = new ArrayList<>();

            ids.addAll(User.toUserIdList(args));

            if (!CollectionUtil.isEmpty(localIds)) {
                ids.addAll(localIds);
            }


            UserManager.getInstance().queryUsers(getActivity(), ids, userList -> {
                resultAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Holds its own searchId, which shadows the fragment field; SearchFragment.this.searchId is
     * the current one. Each request below is sent with the task's id, and each callback compares
     * the id it gets back with the current one.
     */
    public class SearchTask implements Runnable {
        private String searchId, keyword;

        public SearchTask(String id, String keyword) {
            searchId = id;
            this.keyword = keyword;
        }

        @Override
        public void run() {

            // A newer startSearch has replaced the id, so this delayed task is stale.
            if (!searchId.equals(SearchFragment.this.searchId)) {
                return;
            }

            // Clears the previous keyword's results before any backend answers.
            resultAdapter.clearItems();
            resultAdapter.setKey(keyword);

            if (containsType(SEARCH_USER)) {
                searchEmployees();
            }

            if (containsType(SEARCH_DISCUSSION)) {
                DiscussionSearchManager.getInstance().search(searchId, keyword, (id, args) -> {
                    if (id.equals(SearchFragment.this.searchId)) {
                        addResults(SEARCH_DISCUSSION, args);
                        updateResultVisibility(SEARCH_DISCUSSION, args);
                    }
                });
            }

            if (containsType(SEARCH_APP)) {
                AppCacheService.getInstance().searchApps(searchId, keyword, (id, list) -> {
                    if (id.equals(SearchFragment.this.searchId)) {
                        addResults(SEARCH_APP, list);
                        updateResultVisibility(SEARCH_APP, list);
                    }
                });
            }

            if (containsType(SEARCH_MESSAGES)) {

                // Sends one message query per session. Each answer is added to the adapter as it
                // arrives, and result accumulates across sessions, so visibility reflects the
                // running total rather than the last session's answer. Items are built before the
                // id check, so stale answers are built and then discarded.
                List<Session> sessions = SessionManager.getSessions();

                List<ShowListItem> result = new ArrayList<>();
                for (Session session : sessions) {
                    ChatDataManager.getInstance().searchMessages(
                            AtworkApplication.appContext,
                            searchId,
                            keyword,
                            session.identifier,
                            (msgId, messageList) -> {
                                List<ShowListItem> args = new ArrayList<>();
                                for (ChatMessage msg : messageList) {
                                    SearchMessageItem item = new SearchMessageItem();
                                    item.session = session;
                                    item.content = msg.getSearchableContent();
                                    item.msgId = msg.deliveryId;
                                    args.add(item);
                                }
                                if (msgId.equals(SearchFragment.this.searchId)) {
                                    addResults(SEARCH_MESSAGES, args);
                                    result.addAll(args);
                                    updateResultVisibility(SEARCH_MESSAGES, result);
                                }
                            }
                    );
                }

            }

            if (containsType(SEARCH_BING)) {
                List<ShowListItem> result = new ArrayList<>();
                BingSearchManager.getInstance().search(
                        AtworkApplication.appContext,
                        searchId,
                        keyword,
                        (BingSearchManager.OnSearchResultListener) (id, list) -> {
                            if (id.equals(SearchFragment.this.searchId)) {
                                addResults(SEARCH_BING, list);
                                result.addAll(list);
                                updateResultVisibility(SEARCH_BING, result);
                            }
                        }
                );
            }

            if (containsType(SEARCH_DEVICE)) {

                FileHelper.INSTANCE.search(searchId, keyword, (id, args) -> {
                    // A null answer is ignored, leaving this type's state as it was.
                    if (args == null) {
                        return;
                    }
                    if (id.equals(SearchFragment.this.searchId)) {
                        addResults(SEARCH_DEVICE, CollectionUtil.asList(args));
                        updateResultVisibility(SEARCH_DEVICE, CollectionUtil.asList(args));
                    }
                });
            }

        }

        /**
         * Skipped when the account disables employee search. Otherwise the remote contact answer
         * is merged by id into the user results, visibility is judged on the whole merged list,
         * and user info is loaded for the remote users plus localIds. Remote users do not pass
         * through removeSelf.
         */
        public void loadRemoteUsers(@Nullable List<String> localIds) {
            if (!AccountSettings.getInstance().isEmployeeSearchEnabled()) {
                return;
            }
            ContactSearchManager.getInstance().search(searchId, keyword, 1, (id, args) -> {
                if (!SearchFragment.this.searchId.equals(id)) {
                    return;
                }

                List<ShowListItem> resultList = new ArrayList<>();
                resultList.addAll(args);
                mergeUsers(resultList);
                updateResultVisibility(SEARCH_USER, resultAdapter.getItems(SEARCH_USER));
                loadUserInfo(localIds, args);
            });

        }

        public void searchEmployees() {

            // showOnlyContact set to false and the employee type from AppConfig configure the
            // local employee search.
            ContactCheckParams checkParams = ContactCheckParams.getInstance().
                    setShowOnlyContact(false).
                    setEmployeeType(AppConfig.config.getEmployeeSearchType());
            EmployeeManager.getInstance().searchEmployees(AtworkApplication.appContext, searchId, keyword, checkParams, new EmployeeManager.EmployeeSearchCallback() {
                @Override
                public void onSuccess(String id, List<Employee> args) {
                    if (!SearchFragment.this.searchId.equals(id)) {
                        return;
                    }

                    List<ShowListItem> resultList = new ArrayList<>();
                    resultList.addAll(args);
                    // Removes the current user before display when hideSelf is set.
                    removeSelf(resultList);
                    addResults(SEARCH_USER, resultList);

                    // Without remote search, the local answer decides visibility. With it,
                    // visibility waits until loadRemoteUsers merges the remote answer, and null
                    // localIds mean only the remote ids are queried for info.
                    if (!AccountSettings.getInstance().isEmployeeSearchEnabled()) {
                        updateResultVisibility(SEARCH_USER, resultList);
                    } else {
                        loadRemoteUsers(null);
                    }


                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // Errors the common handler does not take fall back to the searchEmployees
                    // overload without check params.
                    boolean handled = ErrorHandler.handleCommonError(errorCode, errorMsg);
                    if (!handled) {
                        searchEmployeesFallback();
                    }
                }

                public void searchEmployeesFallback() {
                    EmployeeManager.getInstance().searchEmployees(AtworkApplication.appContext, searchId, keyword, new EmployeeManager.EmployeeSearchListener() {
                        @Override
                        public void onSuccess(String id, List<Employee> args) {
                            if (!SearchFragment.this.searchId.equals(id)) {
                                return;
                            }

                            List<ShowListItem> resultList = new ArrayList<>();
                            resultList.addAll(args);
                            removeSelf(resultList);
                            addResults(SEARCH_USER, resultList);

                            if (!AccountSettings.getInstance().isEmployeeSearchEnabled()) {
                                updateResultVisibility(SEARCH_USER, resultList);
                            } else {
                                // Passes the local employees' user ids on, so loadUserInfo queries
                                // them together with the remote ones.
                                loadRemoteUsers(Employee.toUserIdList(args));
                            }

                        }
                    });
                }
            });
        }
    }

}
