/*
 * Runs a full-screen keyword search dialog that sends each query to the user, discussion, app,
 * message and Bing searches listed in searchTypes and merges their answers into one result list.
 * Each text change gets a fresh random searchId and posts a KeywordSearchTask after 800 ms. The
 * task and every async callback compare their own id with the current searchId, so work for a
 * replaced keyword is dropped. searchTypeResults tracks, for each type, whether the current query
 * is pending (null), found items or found none, and the empty-state views appear only once every
 * type has reported nothing. The hint and adapter are built once in onViewCreated from the action
 * and types set before then.
 */
package com.selnotro.atwork.modules.search.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.theme.manager.ThemeManager;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.service.search.ContactSearchManager;
import com.selnotro.atwork.service.search.DiscussionSearchManager;
import com.selnotro.atwork.component.BaseDialogFragment;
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
import com.selnotro.atwork.modules.search.adapter.SearchResultAdapter;
import com.selnotro.atwork.modules.search.helper.SearchHelper;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SearchFragment2 extends BaseDialogFragment {


    /**
     * Captured in onAttach and passed to the message and Bing searches, which only run after the
     * fragment is attached.
     */
    private Context mContext;

    private LinearLayout mLlRoot;
    private RecyclerView resultListView;

    private EditText searchInput;

    private ImageView clearButton;
    private View backButton;

    private SearchResultAdapter resultAdapter;
    private KeywordSearchTask searchTask;
    private SearchAction searchAction;
    //set to false by the toast input broadcast, so the next resume skips the keyboard once
    private boolean shouldShowKeyboardOnResume = true;
    /**
     * Set by each performSearch and cleared by the first touch on the result list, so the keyboard
     * is hidden once per new query rather than on every touch.
     */
    private boolean shouldHideKeyboard;
    /**
     * Id of the latest query; every pending task and callback compares its own id with this to
     * decide whether its results are still wanted.
     */
    private String searchId;
    private TextView noResultText;
    private ImageView noResultImage;


    /**
     * Read each time a task runs, so types added after the view exists still change what is
     * searched, though not the hint chosen in onViewCreated.
     */
    public List<SearchType> searchTypes = new ArrayList<>();

    /**
     * Answer per type for the current query: null while pending, true if it returned items, false
     * if empty. Keys are added only by addSearchType.
     */
    private Map<SearchType, Boolean> searchTypeResults = new HashMap<>();

    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * fragment; it delays each KeywordSearchTask.
     */
    private Handler mHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mContext = context;
    }

    /**
     * Listens for action_handle_toast_input on the app-wide LocalBroadcastManager, only between
     * onViewCreated and onDestroyView.
     */
    private BroadcastReceiver toastInputReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            shouldShowKeyboardOnResume = false;
        }
    };

    public SearchFragment2() {
        this.mHandler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which happens after onCreate, so the
        // light no-title theme reaches the dialog window.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        mLlRoot = rootView.findViewById(R.id.ll_root);
        resultListView = (RecyclerView) rootView.findViewById(R.id.search_list_view);
        searchInput = (EditText) rootView.findViewById(R.id.title_bar_chat_search_key);
        backButton =   rootView.findViewById(R.id.title_bar_chat_search_back);
        noResultText =  rootView.findViewById(R.id.tv_no_result);
        noResultImage =  rootView.findViewById(R.id.img_no_result);
        clearButton =  rootView.findViewById(R.id.title_bar_chat_search_cancel);
        resultListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The theme is applied to the inflated tree before it is returned, so the fragment's views
        // use the current theme from first display.
        ThemeManager.getInstance().applyTheme((ViewGroup)rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindListeners();
        // The window starts with a semi-transparent backdrop; performSearch paints the root white
        // once a non-empty keyword is queued.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);
        registerToastReceiver();

        // searchAction must be resolved before the hint and the adapter, since both read it.
        initSearchAction();

        updateSearchHint();

        resultAdapter = new SearchResultAdapter(getActivity(), searchAction);
        // Clicks go to SearchHelper with the same action, so the action decides what selecting a
        // result does.
        resultAdapter.setItemClickListener((itemView, item) -> SearchHelper.handleItem(getActivity(), item, searchAction, null));
        resultListView.setAdapter(resultAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();



    }

    @Override
    public void onResume() {
        super.onResume();

        if(shouldShowKeyboardOnResume) {

            showKeyboard();
        }

        shouldShowKeyboardOnResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // isAdded guards getActivity(), which returns null once the fragment is detached.
        if(isAdded()) {
            KeyboardUtils.hideKeyboard(getActivity(), searchInput);

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterToastReceiver();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the most recently posted task is removed; older tasks already do nothing in run()
        // because their id no longer matches searchId.
        mHandler.removeCallbacks(searchTask);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing a fragment that is already added. The commit behind super.show throws
        // IllegalStateException if the host state was already saved; that is logged here instead
        // of crashing.
        try {
            if(!isAdded()) {
                super.show(manager, tag);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the action stored by setSearchAction; with no arguments or no stored value it falls
     * back to SearchAction.DEFAULT.
     */
    private void initSearchAction() {
        Bundle arguments = getArguments();
        if(null != arguments) {
            searchAction = (SearchAction) arguments.getSerializable("DATA_SEARCH_ACTION");
        }

        if(null == searchAction) {
            searchAction = SearchAction.DEFAULT;
        }
    }

    /**
     * Stores the action in a new arguments bundle, replacing any existing arguments; it takes
     * effect when initSearchAction reads it in onViewCreated.
     */
    public void setSearchAction(SearchAction searchAction){
        Bundle bundle = new Bundle();

        bundle.putSerializable("DATA_SEARCH_ACTION", searchAction);

        setArguments(bundle);
    }

    private void registerToastReceiver() {
        // Registered on the application context, matching the unregister call in
        // unregisterToastReceiver.
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).
                registerReceiver(toastInputReceiver, new IntentFilter("action_handle_toast_input"));
    }

    private void unregisterToastReceiver() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(toastInputReceiver);
    }

    private void bindListeners() {
        // Returning false leaves the touch unconsumed, so the list still scrolls and receives
        // clicks.
        resultListView.setOnTouchListener((view, motionEvent) -> {

            if(shouldHideKeyboard) {
                KeyboardUtils.hideKeyboard(getActivity(), searchInput);
                shouldHideKeyboard = false;
            }
            return false;
        });

        clearButton.setOnClickListener(v -> {
            // setText("") also fires afterTextChanged, which starts an empty search and replaces
            // searchId, so in-flight results are discarded; clearData empties the list at once as
            // well.
            searchInput.setText("");
            resultAdapter.clearData();
        });

        backButton.setOnClickListener(v -> closeSearch());

        mLlRoot.setOnClickListener(v -> {

            // Whether a tap on the background closes the search depends on the app-wide flag
            // AppConfig.closeSearchOnRootClick.
            if (AppConfig.closeSearchOnRootClick) {
                closeSearch();
            }
        });

        // The clear button shows only when the field is focused and non-empty; losing focus hides
        // it even if text remains.
        searchInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && !StringUtils.isEmpty(searchInput.getText().toString())) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        });

        searchInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {

                // Unlike the focus listener, this ignores focus, so any non-empty text shows the
                // clear button.
                if(!StringUtils.isEmpty(s.toString())){
                    clearButton.setVisibility(View.VISIBLE);
                }else{
                    clearButton.setVisibility(View.GONE);
                }

                //检索关键字
                performSearch(s.toString());
            }
        });
    }

    private void showKeyboard() {
        // The show request waits 100 ms and rechecks isAdded, since the fragment may be removed in
        // the meantime.
        searchInput.setFocusable(true);
        getActivity().getWindow().getDecorView().postDelayed(() -> {
            if (isAdded()) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(null != imm) {
                    searchInput.requestFocus();
                    imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
                }
            }
        },100);


    }

    private void closeSearch() {
        // The keyboard is hidden first, while searchInput is still in the dialog window.
        KeyboardUtils.hideKeyboard(getActivity(), searchInput);
        dismiss();
    }

    private void performSearch(String key) {
        // A new random id invalidates every earlier task and callback: typing a, ab, abc within
        // 800 ms posts three tasks, but only the one created for abc still matches searchId when
        // it runs.
        searchId = UUID.randomUUID().toString();
        shouldHideKeyboard = true;

        /**
         * 重置查询结果, 回到初始状态
         */
        resetSearchResults();

        // Empty input shows the bare list with no empty-state views and posts no task; the map
        // just reset stays all null.
        if (StringUtils.isEmpty(key)) {
            resultAdapter.clearData();

            noResultText.setVisibility(View.GONE);
            noResultImage.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);

        } else {
            searchTask = new KeywordSearchTask(searchId, key);

            mLlRoot.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            // The 800 ms delay acts as a debounce between keystrokes.
            mHandler.postDelayed(searchTask, 800);
        }
    }

    /**
     * Appends the type and marks it pending; adding a type twice duplicates it in the list while
     * the map keeps one entry.
     */
    public void addSearchType(SearchType searchType) {
        searchTypes.add(searchType);

        searchTypeResults.put(searchType, null);
    }

    private void updateSearchHint() {

        // A VOIP action overrides type-based hints. App or message searches keep the layout's
        // default hint, user plus discussion gets a combined hint, user alone gets a contact hint,
        // and any other combination keeps the default.
        if(SearchAction.VOIP.equals(searchAction)){
            searchInput.setHint(R.string.voip_search_tip);
        }else {

            if (searchTypes.contains(SearchType.SEARCH_APP) || searchTypes.contains(SearchType.SEARCH_MESSAGES)) {
                //keep the default hint

            } else if (searchTypes.contains(SearchType.SEARCH_USER) && searchTypes.contains(SearchType.SEARCH_DISCUSSION)) {
                searchInput.setHint(R.string.search_contact_group);
            } else if (searchTypes.contains(SearchType.SEARCH_USER)) {
                searchInput.setHint(R.string.search_contact);
            }
        }

    }


    /**
     * Marks every registered type pending again, so answers from the previous query cannot count
     * toward the empty state.
     */
    private void resetSearchResults() {
        for (Map.Entry<SearchType, Boolean> result : searchTypeResults.entrySet()) {
            result.setValue(null);
        }
    }

    /**
     * True only if every type has answered with no items; one pending (null) or non-empty entry
     * makes it false. With no registered types it returns true.
     */
    private boolean isAllResultsEmpty() {
        for (Boolean result : searchTypeResults.values()) {
            if(null == result || result) {

                return false;
            }
        }

        return true;
    }

    /**
     * With user and discussion registered, an empty discussion answer leaves the views unchanged
     * while user is still null, and the empty state shows only when user also reports empty. Any
     * non-empty answer shows the list at once; an empty answer never hides a list already shown.
     */
    private <V> void updateResultState(SearchType type, List<V> result) {
        searchTypeResults.put(type, !CollectionUtil.isEmpty(result));

        if(CollectionUtil.isEmpty(result) && isAllResultsEmpty()) {
            noResultText.setVisibility(View.VISIBLE);
            noResultImage.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);

        } else if(!CollectionUtil.isEmpty(result)){

            noResultText.setVisibility(View.GONE);
            noResultImage.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Loads user records for the users found plus filterUserIds, then redraws the whole list; when
     * users is null or empty nothing is loaded, even if filterUserIds has entries.
     */
    public void refreshUserList(@Nullable List<String> filterUserIds, List<User> users) {


        if(!CollectionUtil.isEmpty(users)) {
            List<String> userIds = new ArrayList<>();

            userIds.addAll(User.toUserIdList(users));

            if (!CollectionUtil.isEmpty(filterUserIds)) {
                userIds.addAll(filterUserIds);
            }

            UserManager.getInstance().queryUsers(getActivity(), userIds, fetched -> resultAdapter.notifyDataSetChanged());
        }
    }

    /**
     * Captures the id and keyword when posted; its searchId field shadows the fragment's, so
     * inside the task searchId means the task's own id.
     */
    public class KeywordSearchTask
            implements Runnable {
        private String searchId;
        private String keyword;

        public KeywordSearchTask(String searchId, String keyword) {
            this.searchId = searchId;
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // A task posted for an earlier keyword finds a newer id here and does nothing.
            if(!searchId.equals(SearchFragment2.this.searchId)){
                return;
            }
            // Each callback appends as it arrives, so the list is cleared once before any search
            // starts and ends up in callback order.
            resultAdapter.clearData();
            resultAdapter.setKey(keyword);

            // User results come from employees first and then contacts; only searchContacts
            // reports the SEARCH_USER state.
            if (searchTypes.contains(SearchType.SEARCH_USER)) {

                searchEmployees();
            }

            if (searchTypes.contains(SearchType.SEARCH_DISCUSSION)) {

                DiscussionSearchManager.getInstance().search(searchId, keyword, (requestId, result) -> {
                    if(!requestId.equals(SearchFragment2.this.searchId)){
                        return;
                    }
                    resultAdapter.addItems(result);
                    updateResultState(SearchType.SEARCH_DISCUSSION, result);
                });
            }

            if (searchTypes.contains(SearchType.SEARCH_APP)) {
                AppCacheService.getInstance().searchApps(searchId, keyword, (requestId, result) -> {
                    if(!requestId.equals(SearchFragment2.this.searchId)){
                        return;
                    }
                    resultAdapter.addItems(result);
                    updateResultState(SearchType.SEARCH_APP, result);
                });
            }

            if (searchTypes.contains(SearchType.SEARCH_MESSAGES)) {
                // One message search runs per session, and items collects across all sessions of
                // this task, so a later empty session still reports true if an earlier one
                // matched. With no sessions no request is made and SEARCH_MESSAGES stays null.
                final List<Session> sessions = SessionManager.getSessions();
                final List<ShowListItem> items = new ArrayList<>();
                for (final Session session : sessions) {

                    ChatDataManager.getInstance().searchMessages(mContext, searchId, keyword, session.identifier, (requestId, result) -> {
                        // Items are built before the id check, so a stale answer is converted and
                        // then discarded.
                        List<ShowListItem> sessionItems = new ArrayList<>();

                        for (ChatMessage chatMessage : result) {

                            SearchMessageItem item = new SearchMessageItem();
                            item.session = session;
                            item.content = chatMessage.getSearchableContent() ;
                            item.msgId = chatMessage.deliveryId;

                            sessionItems.add(item);
                        }
                        if(!requestId.equals(SearchFragment2.this.searchId)){
                            return;
                        }
                        resultAdapter.addItems(sessionItems);
                        items.addAll(sessionItems);
                        updateResultState(SearchType.SEARCH_MESSAGES, items);
                    });

                }
            }

            if(searchTypes.contains(SearchType.SEARCH_BING)) {
                // Collects across this task's Bing callbacks, so each update is judged on the
                // total found so far.
                List bingItems = new ArrayList<>();
                BingSearchManager.getInstance().search(mContext, searchId, keyword, (BingSearchManager.OnSearchResultListener) (requestId, result) -> {
                    if(!requestId.equals(SearchFragment2.this.searchId)){
                        return;
                    }
                    resultAdapter.addItems(result);
                    bingItems.addAll(result);
                    updateResultState(SearchType.SEARCH_BING, bingItems);
                });
            }
        }

        /**
         * Reports SEARCH_USER using the adapter's contactList rather than only the users returned
         * here. If AccountSettings.isEmployeeSearchEnabled() is false it returns at once, and
         * SEARCH_USER is not reported for this query.
         */
        public void searchContacts(@Nullable List<String> filterIds) {
            if(!AccountSettings.getInstance().isEmployeeSearchEnabled()){

                return;
            }

            ContactSearchManager.getInstance().search(searchId, keyword, 1, (requestId, users) -> {


                // Compares against the fragment's current id, so a response for an earlier
                // keyword is dropped.
                if (!SearchFragment2.this.searchId.equals(requestId)) {
                    return;
                }
                List<ShowListItem> showList = new ArrayList<>();

                showList.addAll(users);



                resultAdapter.addUsers(showList, searchAction);
                updateResultState(SearchType.SEARCH_USER, resultAdapter.contactList);

                // filterIds are null after the primary employee search and hold the fallback
                // search's employee ids otherwise.
                refreshUserList(filterIds, users);

            });
        }


        /**
         * Employees are searched with non-selectable check params; on success they are added and
         * the contact search follows.
         */
        public void searchEmployees() {

            ContactCheckParams contactCheckParams = ContactCheckParams.getInstance().setSelectable(false);
            EmployeeManager.getInstance().searchEmployees(AtworkApplication.appContext, searchId, keyword, contactCheckParams,
                    new EmployeeManager.EmployeeSearchCallback() {
                        @Override
                        public void onFailure(int errorCode, String errorResponse) {

                            // Errors that ErrorHandler.handleCommonError does not handle are
                            // retried through the listener overload, which takes no
                            // ContactCheckParams.
                            if(!ErrorHandler.handleCommonError(errorCode, errorResponse)){

                               fallbackSearchEmployees();
                            }
                        }

                        @Override
                        public void onSuccess(String requestId, List<Employee> employees) {

                            if(!SearchFragment2.this.searchId.equals(requestId)){
                                return;
                            }
                            List<ShowListItem> showListItems = new ArrayList<>();

                            showListItems.addAll(employees);
                            resultAdapter.addUsers(showListItems, searchAction);
                            searchContacts(null);
                        }

                        public void fallbackSearchEmployees(){
                            EmployeeManager.getInstance().searchEmployees(AtworkApplication.appContext, searchId,
                                    keyword,
                                    new EmployeeManager.EmployeeSearchListener() {
                                        @Override
                                        public void onSuccess(String requestId, List<Employee> employees) {
                                            if(!SearchFragment2.this.searchId.equals(requestId)){
                                                return;
                                            }
                                            List<ShowListItem> showListItems = new ArrayList<>();

                                            showListItems.addAll(employees);
                                            resultAdapter.addUsers(showListItems, searchAction);
                                            // Passing these employees' user ids lets
                                            // refreshUserList load their records together with the
                                            // contacts found.
                                            searchContacts(Employee.toUserIdList(employees));
                                        }

                                    });
                        }
                    });

        }
    }




}
