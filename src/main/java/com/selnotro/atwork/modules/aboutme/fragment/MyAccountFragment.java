/*
 * Shows the logged-in user's profile as a column of info rows built from the account schema
 * settings, plus a tabbed pager with one page per employee record. On every resume, loadUserInfo
 * gets the login user, then the login organizations, then that user's employees, and renders them
 * through refreshAll. It then calls reloadUser, which fetches the user again, saves it, refreshes
 * the rows and calls loadEmployees to replace the employee list once more. The employees list
 * given to the pager adapter is cleared and refilled in place, and each refill is followed by
 * notifyDataSetChanged. refreshInfoItems and bindClickListeners rely on the container, itemViews
 * and editButton that initViews sets up.
 */
package com.selnotro.atwork.modules.aboutme.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ServerConfig;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.data.repository.EmployeeRepository;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.domain.UserSchemaSettingItem;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.aboutme.adapter.MyAccountPagerAdapter;
import com.selnotro.atwork.modules.aboutme.activity.ModifyMyInfoActivity;
import com.selnotro.atwork.modules.aboutme.activity.PersonalQrcodeActivity;
import com.selnotro.atwork.modules.nsfc.component.MyAccountUserInfoItemView2;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.common.fragment.BaseAvatarFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.skin.helper.SkinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息
 */
public class MyAccountFragment extends BaseAvatarFragment implements View.OnClickListener {
    private static final String TAG = "p";

    private EmployeeViewPager viewPager;
    private TabLayout tabLayout;
    private MyAccountPagerAdapter pagerAdapter;

    private LinearLayout accountInfoLayout;
    private TextView editButton;

    private LinearLayout userInfoContainer;

    /**
     * The same list instance is handed to the pager adapter in initViewPager. Both loaders refill
     * it in place and sort it by Employee's natural order.
     */
    private List<Employee> employees = new ArrayList<>();

    private User currentUser;

    private TextView mTitleView;


    /**
     * Last page index reported by onPageSelected. setupTabViews reselects this tab after the
     * custom tab views are rebuilt, so the selection survives a refresh.
     */
    private int currentPosition = 0;

    /**
     * Horizontal scroll of the tab strip, captured before the tabs are rebuilt and restored
     * afterwards so the strip does not jump back. It stays -1 until the first refreshTabs.
     */
    private int savedScrollX = -1;

    /**
     * One row view per schema property key, created once by initInfoItems. bindClickListeners
     * looks rows up by fixed keys such as "avatar", "name" and "birthday".
     */
    private Map<String, MyAccountUserInfoItemView2> itemViews = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and with it employees and itemViews, across configuration
        // changes instead of recreating it.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshInfoItems();
        bindClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so changes made in the edit, QR or web activities started from
        // here appear when the user returns.
        loadUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDataRefresh() {

    }

    @Override
    protected void initViews(View view) {
        accountInfoLayout = (LinearLayout) view.findViewById(R.id.public_my_account_info_layout);

        mTitleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        mTitleView.setText(getResources().getString(R.string.personal_info_title));

        userInfoContainer = (LinearLayout) view.findViewById(R.id.ll_user_info_place);
        // Must run before refreshInfoItems and updateItemInfos, which read itemViews and assume it
        // is filled.
        initInfoItems();

        viewPager = (EmployeeViewPager) view.findViewById(R.id.my_account_viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.my_account_tabLayout);
        tabLayout.setVisibility(View.VISIBLE);
        initViewPager();
        accountInfoLayout.setVisibility(View.VISIBLE);

        editButton = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        editButton.setText(R.string.edit);
    }

    /**
     * Creates a row for each schema item, keyed by its property. If two items share a property,
     * only the view created last is kept.
     */
    private void initInfoItems() {
        for (UserSchemaSettingItem item : AccountSettings.getInstance().getUserSchemaSettingItems()) {
            itemViews.put(item.getProperty(), new MyAccountUserInfoItemView2(getActivity()));
        }
    }

    /**
     * Rebuilds the container from scratch each time, in sorted schema order. Items with no row or
     * not marked visible are skipped, and a non-editable item's row is disabled, which shows it
     * greyed.
     */
    private void refreshInfoItems() {
        userInfoContainer.removeAllViews();

        List items = AccountSettings.getInstance().getUserSchemaSettingItems();
        // Sorts the list returned by AccountSettings using UserSchemaSettingItem's natural order.
        // The raw List type is why the loop below needs an unchecked cast.
        Collections.sort(items);
        for (UserSchemaSettingItem schemaItem : (List<UserSchemaSettingItem>) items) {
            MyAccountUserInfoItemView2 infoItemView = itemViews.get(schemaItem.getProperty());
            if (null == infoItemView) {
                continue;
            }

            if (!schemaItem.isVisible()) {
                continue;
            }
            //不能修改的配置项置灰
            if (schemaItem.isEditable()) {
                infoItemView.setEnabled(true);
            } else {
                infoItemView.setEnabled(false);
            }
            userInfoContainer.addView(infoItemView);
        }

        // Hides the divider only on the last row actually added, so the list ends without a
        // trailing line. Nothing happens when no row is visible.
        if(userInfoContainer.getChildCount() > 0){
            MyAccountUserInfoItemView2 userInfoItemView = (MyAccountUserInfoItemView2) userInfoContainer.getChildAt(userInfoContainer.getChildCount() - 1);
            userInfoItemView.setDividerVisible(false);
        }
    }

    private void initViewPager() {
        pagerAdapter = new MyAccountPagerAdapter(this, currentUser, employees);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabTextColors(SkinHelper.getTabNormalColor(), SkinHelper.getTabSelectedColor());
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Tapping a tab moves the pager and marks the page view tagged EmployeeViewPager.TAG plus
        // the index as current; for example, tab 2 looks up TAG + "2". A custom tab title is
        // recoloured with the skin colour whose key is stored as tabLayout's tag, so that tag must
        // be a String.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                viewPager.setCurrentView(viewPager.findViewWithTag(EmployeeViewPager.TAG + tab.getPosition()));
                if (null != tab.getCustomView()) {
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_custom);
                    textView.setTextColor(SkinHelper.getColorByKey((String) tabLayout.getTag()));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (null != tab.getCustomView()) {
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_custom);
                    // Unselected custom titles fall back to the skin's normal tab colour.
                    textView.setTextColor(SkinHelper.getTabNormalColor());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (null != tab.getCustomView()) {
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_custom);
                    textView.setTextColor(SkinHelper.getColorByKey((String) tabLayout.getTag()));
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Swiping keeps currentPosition and the pager's current view in step, just as tapping
            // a tab does.
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                viewPager.setCurrentView(viewPager.findViewWithTag(EmployeeViewPager.TAG + position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Runs a three-step chain: login user, then login organizations, then that user's employees.
     * Rendering happens only at the end and only while the fragment is still attached.
     */
    private void loadUserInfo() {
        AtworkApplication.getLoginUser(new UserApi.UserCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(User user) {
                currentUser = user;
                OrganizationManager.getInstance().getLoginOrganizations((OrganizationManager.OnOrganizationsLoadedListener) organizations -> {
                    ArrayList savedOrganizations = Organization.toArrayList(organizations);
                    EmployeeRepository.getInstance().queryEmployees(user.mUserId, savedOrganizations, new EmployeeRepository.EmployeesCallback() {
                        @Override
                        public void onEmployeesLoaded(List<Employee> loadedEmployees) {
                            // The result can arrive after the fragment has been detached. Touching
                            // views or getActivity() then would act on a dead screen, so the
                            // result is dropped.
                            if (!isAdded()) {
                                return;
                            }
                            employees.clear();
                            employees.addAll(loadedEmployees);
                            // Attaches organization name and detail to each employee by
                            // case-insensitive org code, and the first match wins. An employee
                            // whose code matches no organization keeps its org info unset.
                            for (Employee employee : employees) {
                                for (Organization organization : organizations) {
                                    if (organization.mOrgCode.equalsIgnoreCase(employee.orgCode)) {
                                        employee.setOrgInfo(organization.mName, organization.mOrgDetail);
                                        break;
                                    }
                                }
                            }
                            Collections.sort(employees);

                            updateEditVisibility();

                            refreshAll();

                            // After the cached data is shown, reloadUser fetches a fresh copy from
                            // the server and renders again.
                            reloadUser();
                        }
                    });
                });
            }
        });
    }

    /**
     * Only the first employee after sorting decides whether the edit button shows. With an empty
     * list the button keeps its current visibility.
     */
    private void updateEditVisibility() {
        if (!CollectionUtil.isEmpty(employees)) {
            Employee employee = employees.get(0);
            if (employee.isH3cTypeB()) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
        }
    }

    private void refreshTabs() {
        if (CollectionUtil.isEmpty(employees)) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            Collections.sort(employees);
            // Saves the scroll before notifyDataSetChanged recreates the tabs, then restores it
            // after the custom views are set. Without this, the scrollable strip would reset to
            // its start.
            savedScrollX = tabLayout.getScrollX();
            pagerAdapter.notifyDataSetChanged();
            setupTabViews();
            tabLayout.scrollTo(savedScrollX, 0);

            // Waits 500 ms before looking up the current page's view by tag, giving the pager time
            // to lay out the pages recreated by notifyDataSetChanged.
            viewPager.postDelayed(() -> viewPager.setCurrentView(viewPager.findViewWithTag(EmployeeViewPager.TAG + viewPager.getCurrentItem())), 500);
        }
    }


    /**
     * Replaces each tab's default view with the adapter's custom view. It then selects the tab at
     * currentPosition so the selected colouring from the tab listener is applied again.
     */
    private void setupTabViews() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.getTabView(getActivity(), i));

                if (currentPosition == i) {
                    tab.select();
                }
            }
        }
    }

    /**
     * Stores the fetched user as currentUser and persists it both in the account manager's login
     * record and in the user store.
     */
    void updateUser(User user) {
        currentUser = user;

        AccountManager.getInstance().updateLoginUser(mActivity, user.mUserId, user.mDomainId, null, user.mUsername, user.mName, user.mAvatar);
        UserManager.getInstance().saveUser(user);
    }

    /**
     * Does nothing until a user has been loaded, because the rows and the adapter both need
     * currentUser.
     */
    private void refreshAll() {
        if (null == currentUser) {
            return;
        }

        updateItemInfos();
        refreshTabs();
    }

    /**
     * Fills every schema row, including hidden ones, from currentUser. It assumes each schema item
     * has a row in itemViews, as initInfoItems built from the same settings.
     */
    private void updateItemInfos() {
        List<UserSchemaSettingItem> items = AccountSettings.getInstance().getUserSchemaSettingItems();
        for (UserSchemaSettingItem item : items) {
            MyAccountUserInfoItemView2 itemView = itemViews.get(item.getProperty());
            itemView.setMyAccountItemInfo(currentUser, item);
        }
    }

    /**
     * Rows are wired by fixed property keys, and a key missing from the schema is simply left
     * without a listener.
     */
    private void bindClickListeners() {
        getView().findViewById(R.id.title_bar_common_back).setOnClickListener(this);

        MyAccountUserInfoItemView2 avatarView = itemViews.get("avatar");
        if(null != avatarView){
            avatarView.setOnClickListener(v -> changeAvatar());
        }

        MyAccountUserInfoItemView2 nameView = itemViews.get("name");
        if(null != nameView){
            // Passes the value currently displayed in the row as the starting value for the edit
            // screen.
            nameView.setOnClickListener(v -> modifyInfo(getString(R.string.nickname), nameView.getMyAccountValue().getText().toString()));
        }

        MyAccountUserInfoItemView2 qrCodeView = itemViews.get("qr_code");
        if(null != qrCodeView){
            qrCodeView.setOnClickListener(v -> {
                if (null == currentUser) {
                    return;
                }
                startActivity(PersonalQrcodeActivity.newIntent(mActivity, currentUser));
            });
        }

        MyAccountUserInfoItemView2 genderView = itemViews.get("gender");
        if(null != genderView){
            genderView.setOnClickListener(v -> modifyInfo(getString(R.string.sex), genderView.getMyAccountValue().getText().toString()));
        }

        MyAccountUserInfoItemView2 birthdayView = itemViews.get("birthday");
        if(null != birthdayView){
            birthdayView.setOnClickListener(v -> {
                if (null == currentUser) {
                    return;
                }
                // The stored birthday string is parsed as a long and re-stringified, so "0123" is
                // sent as "123". When it is empty, the current time in milliseconds is sent
                // instead.
                modifyInfo(getString(R.string.birthday), (!StringUtils.isEmpty(currentUser.mBirthday) ? Long.valueOf(currentUser.mBirthday) : Long.valueOf(System.currentTimeMillis())).toString());
            });
        }

        editButton.setOnClickListener(v -> {
            // Opens the server-configured profile edit URL in the in-app web view, with sharing
            // turned off.
            String url = String.format(ServerConfig.getInstance().getUserInfoEditUrl());
            WebViewControlAction action = WebViewControlAction.newAction()
                    .setUrl(url)
                    .setNeedShare(false);
            startActivity(WebViewActivity.newIntent(mActivity, action));
        });
    }

    /**
     * Fetches the login user from the server, then persists it and refreshes the rows before
     * reloading the employees. Each success path therefore calls loadEmployees once.
     */
    public void reloadUser() {
        UserManager.getInstance().fetchLoginUser(getActivity(), new UserApi.UserCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(@NonNull User user) {
                updateUser(user);
                updateItemInfos();
                loadEmployees();
            }
        });
    }

    private void loadEmployees() {
        // currentUser is non-null here because updateUser has just set it.
        EmployeeManager.getInstance().loadUserEmployees(getActivity(), currentUser.mUserId, new EmployeeManager.EmployeeLoadListener() {
            @Override
            public void onLoaded(List<Organization> organizationList, List<Employee> employeeList) {
                if (!isAdded()) {
                    return;
                }

                // An empty result leaves the list from loadUserInfo untouched, and onEmpty
                // likewise changes nothing.
                if (!CollectionUtil.isEmpty(employeeList)) {
                    employees.clear();
                    employees.addAll(employeeList);
                    Collections.sort(employees);
                    updateEditVisibility();
                    refreshAll();
                }
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_common_back) {
            finish();
        }
    }

    private void modifyInfo(String type, String value){
        startActivity(ModifyMyInfoActivity.newIntent(getActivity(), type, value));
    }

    /**
     * On success, the new media id is written into currentUser and saved before reloadUser fetches
     * from the server. On failure, the avatar toast shows only if the common handler did not
     * already handle the error. The loading indicator is dismissed on both paths.
     */
    @Override
    protected void onAvatarSelected(final String avatarMediaId) {
        UserManager.getInstance().updateAvatar(getActivity(), avatarMediaId, new UserApi.AvatarUploadCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (!ErrorHandler.handleCommonError(errorCode, errorMsg)) {
                    toast(R.string.update_avatar_fail);
                }
                dismissLoading();
            }

            @Override
            public void success() {
                currentUser.mAvatar = avatarMediaId;
                UserManager.getInstance().saveUser(currentUser);
                reloadUser();

                toast(R.string.update_avatar_success);
                dismissLoading();
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

}
