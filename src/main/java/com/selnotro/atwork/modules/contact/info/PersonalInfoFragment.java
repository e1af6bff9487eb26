/*
 * Shows a contact's profile screen: name, avatar, gender and online state, one tab per employee
 * record the person has in an organization or a bare phone row for an unregistered person, plus
 * actions for chatting, favorites, friends, business cards, organization invites and copying the
 * contact into the phone book. Each onStart runs a chain: refreshProfile fills the header,
 * loadOrganizations queries the person's organizations, loadEmployees matches employees to them
 * and builds the tabs, loadUserFromServer fetches fresh details, and reloadEmployees refetches
 * employees and sets orgLoaded. The fields user, mUserId, employees, organizations, isSelf,
 * isFriend, orgLoaded and contactInfo are shared state that these callbacks write and the click
 * handlers read. The more menu is rebuilt from that state by buildMoreOptions whenever it is shown
 * or its visibility is refreshed.
 */
package com.selnotro.atwork.modules.contact.info;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.foreverht.cache.UserCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.Employee.EmployeeApi;
import com.selnotro.atwork.api.sdk.ServerConfig;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.BottomMenuDialog;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.data.repository.EmployeeRepository;
import com.selnotro.atwork.db.repository.OrganizationRepository;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.model.TalkStatus;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.config.AppConfigManager;
import com.selnotro.atwork.infrastructure.contact.ContactSyncer;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.infrastructure.model.ContactInfo;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.employee.InfoItem;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.CardPost;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostFactory;
import com.selnotro.atwork.infrastructure.utils.ClickUtil;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.helper.ChatStartChecker;
import com.selnotro.atwork.modules.chat.manager.ChatManager;
import com.selnotro.atwork.modules.chat.model.ChatSession;
import com.selnotro.atwork.modules.chat.audio.ChatRefreshHelper;
import com.selnotro.atwork.modules.contact.adapter.EmployeePagerAdapter;
import com.selnotro.atwork.modules.contact.activity.UserAvatarPreviewActivity;
import com.selnotro.atwork.modules.contact.component.ContactInfoItemView;
import com.selnotro.atwork.modules.contact.manager.ContactUserManager;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.module.SendMode;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AppLauncher;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.EmployeeUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.skin.helper.SkinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonalInfoFragment extends BaseFragment {

    private static final String TAG = "aw";

    private TextView mTvTitle;
    private ImageView backIcon;
    private ImageView favorIcon;
    private ImageView avatarView;
    private View avatarOfflineBg;
    private TextView moreButton;
    private TextView accountNameView;
    private ImageView genderIcon;
    private TextView colleagueButton;
    private TextView accountStatusView;
    private TextView accountNotOnlineView;
    private LinearLayout infoLayout;
    private TextView sendMessageButton;
    private View dividerLine;

    private TabLayout tabLayout;
    private EmployeeViewPager employeeViewPager;
    private EmployeePagerAdapter pagerAdapter;
    private View tabLineView;
    private ScrollView scrollView;

    private User user;
    /**
     * Cleared and refilled in place rather than reassigned, so the instance handed to the pager
     * adapter in initViewPager keeps reflecting the current employees; it is sorted with
     * Collections.sort after each fill.
     */
    private List<Employee> employees = new ArrayList<>();
    /**
     * Organizations of the viewed person; loadEmployees copies each one's name and sort order onto
     * the employees whose orgCode matches.
     */
    private List<Organization> organizations = new ArrayList<>();

    private LoadingDialog loadingDialog;
    /**
     * Reused for every opening of the more menu: setupMoreDialog installs the click handler once,
     * and showMoreMenu swaps in fresh items each time.
     */
    private BottomMenuDialog moreDialog;

    /**
     * 是否是自己
     */
    private boolean isSelf = false;
    /**
     * 是否是好友
     */
    private boolean isFriend = false;

    /**
     * Id of the viewed person; onStart copies it from user when a user is present, and every
     * query, the favorite lookup and the chat target key off it.
     */
    private String mUserId;

    /**
     * Written as a side effect of buildMoreOptions, from the user's phone when there are no
     * employees or from the current employee's phones and emails otherwise, and set to null when
     * neither has a phone; saveContactToPhone writes whatever value the last build left here.
     */
    private ContactInfo contactInfo;

    /**
     * 用户组织是否已经加载
     */
    private boolean orgLoaded = false;

    /**
     * 是不是已经注册的用户
     */
    private boolean userRegistered;

    /**
     * Index of the last selected page, so setupTabCustomViews can reselect the same tab after the
     * tabs are rebuilt.
     */
    private int currentPageIndex = 0;
    /**
     * Horizontal scroll offset of the tab strip, saved by refreshTabs before rebuilding tabs and
     * restored afterwards; -1 until the first rebuild.
     */
    private int scrollPosition = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_personal_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without either a user argument or an id there is nothing to load, so the screen stays as
        // inflated.
        if (null == user && StringUtils.isEmpty(mUserId)) {
            return;
        }

        if (null != user) {
            mUserId = user.mUserId;
        }

        // For registered people the cached copy replaces the user from the arguments, so fields
        // stored by an earlier server fetch are shown; a filled star marks someone already among
        // ContactUserManager's favorites.
        if (userRegistered) {
            // 以缓存中的数据为基础展示
            User cachedUser = UserCache.getInstance().getUser(mUserId);
            if (null != cachedUser) {
                user = cachedUser;
            }
            if (ContactUserManager.getInstance().containsKey(mUserId)) {
                favorIcon.setImageResource(R.mipmap.icon_fav_hover);
            }
        }
        // Runs on every start, so coming back to this screen repeats the whole load chain.
        refreshProfile();
    }

    @Override
    protected void initViews(View v) {
        mTvTitle = (TextView) v.findViewById(R.id.title_bar_personal_title);
        accountNameView = (TextView) v.findViewById(R.id.personal_info_account_name);
        backIcon = (ImageView) v.findViewById(R.id.title_bar_personal_icon);
        favorIcon = (ImageView) v.findViewById(R.id.personal_info_favor);
        sendMessageButton = (TextView) v.findViewById(R.id.tv_sendMessage);
        moreButton = (TextView) v.findViewById(R.id.title_bar_personal_more);
        avatarView = (ImageView) v.findViewById(R.id.personal_info_avatar);
        avatarOfflineBg = v.findViewById(R.id.avatar_not_online_bg);
        genderIcon = (ImageView) v.findViewById(R.id.person_info_gender);
        colleagueButton = (TextView) v.findViewById(R.id.tv_read_colleague);
        accountStatusView = (TextView) v.findViewById(R.id.tv_account_status);
        accountNotOnlineView = (TextView) v.findViewById(R.id.tv_account_not_online);
        infoLayout = (LinearLayout) v.findViewById(R.id.personal_info_layout);
        employeeViewPager = (EmployeeViewPager) v.findViewById(R.id.personal_viewPager);
        dividerLine = v.findViewById(R.id.v_line);
        tabLayout = (TabLayout) v.findViewById(R.id.personal_tabLayout);
        scrollView = (ScrollView) v.findViewById(R.id.person_scroll_view);
        tabLineView = v.findViewById(R.id.personal_tabLayout_line);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        mTvTitle.setText(R.string.personal_info_title);

        // The person to show and whether they are registered arrive as fragment arguments; a
        // missing "USER_REGISTERED" flag counts as registered.
        user = getArguments().getParcelable("DATA_USER");
        userRegistered = getArguments().getBoolean("USER_REGISTERED", true);
        initViewPager();

        setupMoreDialog();
    }

    /**
     * 初始化员工tab页的显示
     */
    private void initViewPager() {
        // The adapter gets the employees list itself, and the tab layout derives one tab per
        // adapter page.
        pagerAdapter = new EmployeePagerAdapter(this, employees);
        employeeViewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(employeeViewPager);
        // Scrollable mode lets any number of employee tabs fit by scrolling the strip, which is
        // why refreshTabs saves and restores its scroll offset.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Selected tabs are tinted with the skin's primary color and unselected ones with the
        // secondary color through the custom view's tv_custom text; selecting a tab also
        // recomputes the more button, because the current employee, and with it the card and
        // contact options, may change.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                employeeViewPager.setCurrentItem(tab.getPosition());
                // Pages are found by a tag made from EmployeeViewPager.TAG plus the position, for
                // example TAG + 2 for the third page.
                employeeViewPager.setCurrentView(employeeViewPager.findViewWithTag(EmployeeViewPager.TAG + tab.getPosition()));
                if (null != tab.getCustomView()) {
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_custom);
                    textView.setTextColor(SkinHelper.getPrimaryColor());
                }

                refreshMoreVisibility();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (null != tab.getCustomView()) {
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_custom);
                    textView.setTextColor(SkinHelper.getSecondaryColor());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (null != tab.getCustomView()) {
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_custom);
                    textView.setTextColor(SkinHelper.getPrimaryColor());
                }
            }
        });

        employeeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Remembered so a later tab rebuild reselects this page.
                currentPageIndex = position;
                employeeViewPager.setCurrentView(employeeViewPager.findViewWithTag(EmployeeViewPager.TAG + position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void setupMoreDialog() {
        moreDialog = new BottomMenuDialog();
        // Items are matched against the same string resources buildMoreOptions uses to create
        // them, so a label changed in one place must match the other.
        moreDialog.setOnMenuItemClickListener((item) -> {
            moreDialog.dismiss();
            if (mActivity.getResources().getString(R.string.add_to_friend).equals(item)) {
                if (user == null) {
                    LogUtil.d(TAG, "user is null");
                    return;
                }



                // The add-friend URL template from ServerConfig is filled with the viewed user's
                // id and domain, then opened in an in-app web view with sharing turned off.
                String url = String.format(ServerConfig.getInstance().getAddFriendUrl(), mUserId, user.mDomainId);

                WebViewControlAction webViewControlAction = WebViewControlAction.newAction()
                        .setUrl(url)
                        .setNeedShare(false);

                Intent intent = WebViewActivity.newIntent(getActivity(), webViewControlAction);
                getActivity().startActivity(intent);

            } else if (getResources().getString(R.string.dismiss_to_friend).equals(item)) {

                // Removing a friend asks for confirmation first; on success refreshFavorState
                // rechecks friendship, which updates isFriend and so switches the menu back to the
                // add option.
                new AlertDialogBuilder(getContext(), AlertDialogBuilder.DialogStyle.SIMPLE)
                        .setContent(R.string.ask_to_dismiss_friend)
                        .setOnConfirmListener(dialog -> {
                            loadingDialog.show();
                            UserManager.getInstance().dismissFriend(getActivity(), user.mDomainId, mUserId, new UserManager.DismissFriendCallback() {
                                @Override
                                public void onFail(int errorCode, String errorMsg) {
                                    loadingDialog.dismiss();
                                    ToastUtil.showToast(R.string.dismiss_friend_fail);
                                }

                                @Override
                                public void onSuccess() {
                                    loadingDialog.dismiss();
                                    // The fragment may have been detached while the request ran,
                                    // so UI updates wait for isAdded.
                                    if (isAdded()) {
                                        ToastUtil.showToast(R.string.dismiss_friend_success);
                                        refreshFavorState();
                                    }
                                }
                            });
                        })
                        .show();
            } else if (getResources().getString(R.string.send_my_card).equals(item)) {
                // The card carries the viewed person, while sender id, domain, name and avatar
                // come from the logged-in user; the single message goes to the transfer screen in
                // SEND mode so the current user can pick a recipient.
                AtworkApplication.getLoginUser(new UserApi.UserCallback() {
                    @Override
                    public void onSuccess(@NonNull User userCurrent) {
                        CardPost cardShare = new CardPost();
                        cardShare.setCardUser(user);

                        ChatMessage chatMessage = ChatPostFactory.create(cardShare, userCurrent.mUserId, userCurrent.mDomainId, userCurrent.getShowName(), userCurrent.mAvatar, ChatType.User,
                                MessageType.Share, ChatPostFactory.ShareType.BusinessCard);

                        List<ChatMessage> shareCards = new ArrayList<>();
                        shareCards.add(chatMessage);

                        TransferMessageControlAction messageControlAction = new TransferMessageControlAction();
                        messageControlAction.setSendMessageList(shareCards);
                        messageControlAction.setSendMode(SendMode.SEND);

                        Intent intent = TransferMessageActivity.Companion.getIntent(AtworkApplication.appContext, messageControlAction);
                        startActivity(intent);

                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });
            } else if (getResources().getString(R.string.invite_join_my_org).equals(item)) {
                // Inviting goes through the same talk check as sending a message; only CAN_TALK
                // continues, to startOrgInviteChat and then the organization picker.
                checkTalkPermission(new EmployeeManager.TalkCheckCallback() {
                    @Override
                    public void onResult(TalkStatus talkStatus) {
                        if (TalkStatus.CAN_TALK == talkStatus) {
                            loadingDialog.dismiss();
                            startOrgInviteChat();

                        } else if (TalkStatus.CANNOT_TALK == talkStatus) {
                            loadingDialog.dismiss();
                            toast(AppConfigManager.getInstance().getChatDeniedTip(AtworkApplication.appContext, getCurrentEmployee().orgCode));
                        } else {
                            loadingDialog.dismiss();
                            toast(R.string.network_not_avaluable);
                        }
                    }

                    @Override
                    public void onStartChecking() {
                        loadingDialog.show();
                    }
                });

            } else if (getResources().getString(R.string.sync_contact_to_mobile).equals(item)) {
                // Starts the permission requests; contactInfo was prepared by the buildMoreOptions
                // call that filled this menu.
                syncContactsToMobile();
            }
        });
    }


    /**
     * Offers the current user's logged-in organizations as choices; titles line up by index with
     * orgList, and an organization with no name leaves a null entry at its index.
     */
    private void chooseOrganization() {
        List<Organization> orgList = OrganizationRepository.getInstance().getLoginOrganizations(getActivity());
        String[] orgTitles = new String[orgList.size()];
        for (int i = 0; i < orgList.size(); i++) {
            Organization org = orgList.get(i);
            if (null != org && !StringUtils.isEmpty(org.mName)) {
                orgTitles[i] = org.mName;
            }
        }

        // With no organizations there is nothing to pick, so no dialog appears.
        if (orgTitles.length == 0) {
            return;
        }
        showOrgPicker(orgTitles, orgList);
    }

    private void refreshProfile() {
        // Registered people get the full load chain and a loading dialog that the click handlers
        // reuse; unregistered ones only get the name, a phone row and an invite-by-SMS button.
        if (userRegistered) {
            //如果用户已注册,则获取相关的组织与员工
            loadingDialog = new LoadingDialog(getActivity());
            fillUserInfo();
            loadOrganizations();
        } else {
            //如果是非注册用户,则隐藏相关按钮
            moreButton.setVisibility(View.GONE);
            favorIcon.setVisibility(View.GONE);
            colleagueButton.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.VISIBLE);
            sendMessageButton.setText(getResources().getString(R.string.personal_invite_by_send_msg));
            accountNameView.setText(user.mName);
            showPhoneInfo();
        }
    }

    private void fillUserInfo() {

        // Falls back to the phone number when the display name is empty.
        accountNameView.setText(TextUtils.isEmpty(user.getShowName()) ? user.mPhone : user.getShowName());
        loadAvatar();
        // Hidden first, then shown only for a gender of "male" or "female" in any letter case
        // while gender display is enabled; any other value leaves it hidden.
        genderIcon.setVisibility(View.GONE);

        if (AccountSettings.getInstance().isGenderShown()) {
            if ("male".equalsIgnoreCase(user.mGender)) {
                genderIcon.setBackgroundResource(R.mipmap.icon_gender_male);
                genderIcon.setVisibility(View.VISIBLE);
            }
            if ("female".equalsIgnoreCase(user.mGender)) {
                genderIcon.setBackgroundResource(R.mipmap.icon_gender_female);
                genderIcon.setVisibility(View.VISIBLE);
            }
        }

        // 展示活体状态下的个人状态
        updateGenderAndStatus();
    }

    /**
     * 获取组织信息
     */
    private void loadOrganizations() {
        // Viewing one's own profile hides messaging and favorites and sets isSelf, which later
        // hides the more button.
        if (!TextUtils.isEmpty(mUserId) && User.isCurrentUser(getActivity(), mUserId)) {
            // 查看的是自己的信息
            sendMessageButton.setVisibility(View.GONE);
            scrollView.setPadding(0, 0, 0, 10);
            favorIcon.setVisibility(View.GONE);
            isSelf = true;
        }

        // 异步加载本地组织
        OrganizationManager.getInstance().queryUserOrgs(mUserId, (userOrganizations) -> {
            organizations.addAll(userOrganizations);
            loadEmployees();
        });
    }

    /**
     * 获取员工信息
     */
    private void loadEmployees() {
        // 异步加载与用户mUserId有关的员工列表
        EmployeeRepository.getInstance().queryEmployees(mUserId, Organization.toArrayList(organizations), (employeeList) -> {
                // The query is asynchronous; if the fragment was detached meanwhile, its views
                // must not be touched.
                if (!isAdded()) {
                    return;
                }
                employees.clear();
                employees.addAll(employeeList);

                // 为员工设置所属组织的信息
                for (Employee employee : employees) {
                    // Organization codes are compared ignoring case and the first match wins; an
                    // employee with no matching organization keeps whatever org info it already
                    // had.
                    for (Organization organization : organizations) {
                        if (organization.mOrgCode.equalsIgnoreCase(employee.orgCode)) {
                            employee.setOrgInfo(organization.mName, organization.mSortOrder);
                            break;
                        }
                    }
                }

                Collections.sort(employees);
                refreshEmployeeTabs();
                // The server fetch starts only after the local data is shown, so the screen fills
                // from the local store first and refreshes afterwards.
                loadUserFromServer();
        });
    }

    /**
     * 刷新关注状态
     */
    private void refreshFavorState() {
        // Friendship is looked up only for other people; for oneself the star is hidden and the
        // more button recomputed directly.
        if (!isSelf) {
            UserManager.getInstance().checkIsFriend(mUserId, isMyFriend -> {
                    if (!isAdded()) {
                        return;
                    }

                    // The star is hidden only for someone who is neither a friend nor in any
                    // organization; a friend with no organizations, for example, still gets it.
                    if (!isMyFriend && CollectionUtil.isEmpty(organizations)) {
                        // 非好友且没有组织信息，则隐藏收藏按钮
                        favorIcon.setVisibility(View.GONE);
                    } else {
                        // 显示收藏按钮
                        favorIcon.setVisibility(View.VISIBLE);
                    }
                    // isFriend must be updated before refreshMoreVisibility, since
                    // buildMoreOptions chooses between the add and dismiss labels from it.
                    this.isFriend = isMyFriend;
                    // 好友状态已更新，刷新more按钮
                    refreshMoreVisibility();
            });
        } else {
            favorIcon.setVisibility(View.GONE);
            refreshMoreVisibility();
        }
    }

    /**
     * 刷新more按钮的显示与隐藏
     */
    private void refreshMoreVisibility() {
        // buildMoreOptions runs here just to test for emptiness, which also refreshes contactInfo
        // as a side effect.
        if (isSelf || CollectionUtil.isEmpty(buildMoreOptions())) {
            // 若是自己 或 more对应的内容Menu为空，则隐藏more按钮
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新员工列表区域
     */
    private void refreshEmployeeTabs() {
        // Favorite state is refreshed first, and the menu visibility it recomputes already sees
        // the new employees.
        refreshFavorState();
        refreshTabs();
    }

    private void refreshTabs() {
        // With no employees the tab area is hidden and the plain info layout shown; with employees
        // it is the other way round.
        if (isEmployeesEmpty()) {
            setTabsVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            setTabsVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            Collections.sort(employees);
            // Rebuilding the tabs after the adapter change can move the tab strip, so its scroll
            // offset is saved here and restored once the custom views are set.
            scrollPosition = tabLayout.getScrollX();
            pagerAdapter.notifyDataSetChanged();
            setupTabCustomViews();

            tabLayout.scrollTo(scrollPosition, 0);
            // The current page view is looked up by tag half a second later, since findViewWithTag
            // can only find pages the pager has already created and attached.
            employeeViewPager.postDelayed(() -> {
                employeeViewPager.setCurrentView(employeeViewPager.findViewWithTag(EmployeeViewPager.TAG + employeeViewPager.getCurrentItem()));
            }, 500);
        }
    }

    /**
     * 定制tabLayout每项中的布局
     */
    private void setupTabCustomViews() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null == tab) {
                continue;
            }
            // Each tab gets the adapter's layout for its index; the tab whose index equals
            // currentPageIndex is selected again so the selection survives the rebuild.
            tab.setCustomView(pagerAdapter.getTabView(getActivity(), i));
            if (currentPageIndex == i) {
                tab.select();
            }
        }
    }

    private void setTabsVisibility(int visibility) {
        tabLayout.setVisibility(visibility);
        dividerLine.setVisibility(visibility);
        employeeViewPager.setVisibility(visibility);
    }

    /**
     * 重新获取员工
     */
    private void reloadEmployees() {
        // Refetches organizations and employees for the person through EmployeeManager, which is
        // the path that marks orgLoaded.
        EmployeeManager.getInstance().loadUserEmployees(getActivity(), mUserId, new EmployeeManager.EmployeeLoadListener() {
            @Override
            public void onLoaded(List<Organization> organizations, List<Employee> employees) {
                if (isAdded()) {
                    // An empty result keeps the lists already shown rather than clearing them, but
                    // tabs and favorite state are refreshed either way.
                    if (!CollectionUtil.isEmpty(employees)) {
                        PersonalInfoFragment.this.employees.clear();
                        PersonalInfoFragment.this.organizations.clear();
                        PersonalInfoFragment.this.employees.addAll(employees);
                        PersonalInfoFragment.this.organizations.addAll(organizations);
                        Collections.sort(PersonalInfoFragment.this.employees);
                    }
                    refreshEmployeeTabs();
                }
                // Set even when the fragment is detached, so later talk checks can tell "no
                // employees found" apart from "not loaded yet".
                orgLoaded = true;
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    /**
     * 加载用户头像
     */
    private void loadAvatar() {

        // 获取用户头像(非注册用户,显示初始状态头像)
        if (user.isInitialized()) {
            // Only initialized accounts load their avatar with the gray-out filter; others get a
            // fixed placeholder image.
            updateAvatarFilter();
            AvatarLoader.displayImage(user.mAvatar, avatarView, AvatarLoader.buildOptions(R.mipmap.default_photo, -1));

        } else {
            avatarView.setImageResource(R.mipmap.avatar_not_initialize);
        }
    }

    /**
     * 设置账号活体显示
     */
    private void updateAvatarFilter() {
        // 是否展示活体状态
        if (AccountSettings.getInstance().isOnlineStatusEnabled()) {

            // 判断用户活体状态
            if (!UserManager.getInstance().isOnline(mUserId)) {

                // 置灰用户头像
                ColorMatrix grayscaleMatrix = new ColorMatrix();
                // A saturation of 0 removes all color, turning the avatar gray for people reported
                // offline while online status display is on.
                grayscaleMatrix.setSaturation(0);
                ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(grayscaleMatrix);
                avatarView.setColorFilter(grayscaleFilter);

            } else {
                avatarView.clearColorFilter();
            }

            // 不显示活体转态
        } else {
            avatarView.clearColorFilter();
        }
    }

    /**
     * 设置账号状态与离线展示
     */
    private void updateGenderAndStatus() {
        // The status text shows only for an account that is not initialized and has a non-empty
        // status; otherwise it becomes INVISIBLE, keeping its space, and the offline label appears
        // when online status display is on and the person is offline.
        if (!user.isInitialized() && !StringUtils.isEmpty(user.mStatus)) {
            accountStatusView.setVisibility(View.VISIBLE);
            accountNotOnlineView.setVisibility(View.GONE);

        } else {
            accountStatusView.setVisibility(View.INVISIBLE);

            // 是否展示活体状态
            boolean visible = AccountSettings.getInstance().isOnlineStatusEnabled()
                    // 判断用户活体状态
                    && !UserManager.getInstance().isOnline(mUserId);
            accountNotOnlineView.setVisibility(visible ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * 从服务器获取用户信息
     */
    private void loadUserFromServer() {
                //根据id获取用户信息
                UserManager.getInstance().queryUserDetail(getContext(), mUserId, user.mDomainId, new UserApi.UserDetailCallback() {
                    // Ignored error codes end here silently; any other error is reported and the
                    // employee reload still runs, so orgLoaded can become true without fresh user
                    // details.
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        //获取用户信息失败，调用获取员工信息接口
                        if (!ErrorHandler.isIgnored(errorCode)) {
                            ErrorHandler.handleError(errorCode, errorMsg);
                            reloadEmployees();
                        }
                    }


                    @Override
                    public void onResult(Object... objects) {
                        // The first result is taken as the fresh User; it is saved and its online
                        // flag recorded before fillUserInfo reads them to redraw header, avatar
                        // tint and status.
                        user = (User) objects[0];
                        UserManager.getInstance().saveUser(user);
                        UserManager.getInstance().setOnline(user.mUserId, user.isOnline());

                        fillUserInfo();
                        reloadEmployees();

                        //请求完信息之后, 应该去刷新首页的聊天详情
                        ChatRefreshHelper.refreshChatList();
                        // A local broadcast with action "refresh_chat_info" plus the two
                        // ChatRefreshHelper calls let chat screens pick up the new name, avatar
                        // and online state.
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("refresh_chat_info"));

                        // 刷新聊天详情的头像状态
                        ChatRefreshHelper.refreshChat();
                    }
                });

    }

    private void bindListeners() {
        moreButton.setOnClickListener((View v) -> {
            // Taps closer together than the 2000 interval given to ClickUtil are dropped, so the
            // menu does not open twice.
            if (!ClickUtil.isFastClick(2000)) {
                showMoreMenu();
            }
        });

        favorIcon.setOnClickListener((View v) -> {
            // The star toggles on ContactUserManager's membership for mUserId; adding needs a talk
            // check when an employee tab is current and skips it when the person has no employees.
            if (ContactUserManager.getInstance().containsKey(mUserId)) {
                // 移除常用联系人
                removeFavorite();
            } else {
                // 添加为常用联系人
                Employee employee = getCurrentEmployee();
                if (null == employee) {
                    addFavorite();
                } else {
                    // The loading dialog is shown by onStartChecking and dismissed in every branch
                    // of onResult.
                    EmployeeManager.getInstance().checkTalkAuth(getActivity(), employee, new EmployeeManager.TalkCheckCallback() {
                        @Override
                        public void onResult(TalkStatus talkStatus) {
                            if (TalkStatus.CAN_TALK == talkStatus) {
                                // 可以聊天
                                addFavorite();
                                loadingDialog.dismiss();
                            } else if (TalkStatus.CANNOT_TALK == talkStatus) {
                                // 不可以聊天
                                toast(AppConfigManager.getInstance().getChatDeniedTip(AtworkApplication.appContext, getCurrentEmployee().orgCode));
                                loadingDialog.dismiss();
                            } else {
                                toast(R.string.network_not_avaluable);
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onStartChecking() {
                            loadingDialog.show();
                        }
                    });
                }
            }
        });

        backIcon.setOnClickListener((View v) -> {
            finish();
        });

        sendMessageButton.setOnClickListener((View v) -> {
            // Registered people go through the talk check and then the chat start check;
            // unregistered ones are sent an SMS invite instead.
            if (userRegistered) {
                checkTalkPermission(new EmployeeManager.TalkCheckCallback() {
                    @Override
                    public void onResult(TalkStatus talkStatus) {
                        if (TalkStatus.CAN_TALK == talkStatus) {
                            // The loading dialog stays open here and is dismissed in
                            // startChatIfPermitted's callback.
                            startChatIfPermitted();

                        } else if (TalkStatus.CANNOT_TALK == talkStatus) {
                            toast(AppConfigManager.getInstance().getChatDeniedTip(AtworkApplication.appContext, getCurrentEmployee().orgCode));
                            loadingDialog.dismiss();
                        } else {
                            toast(R.string.network_not_avaluable);
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onStartChecking() {
                        loadingDialog.show();
                    }
                });
            } else {
                DomainSettings domainSettings = AtworkApplication.getDomainSettings();
                // 跳转至短信页面，发送短信
                if (null != domainSettings) {
                    // The SMS body is built from the app name and the domain's download URL;
                    // without domain settings nothing happens.
                    AppLauncher.sendSms(mActivity, user.mPhone, getString(R.string.using_send_msg, getString(R.string.app_name), domainSettings.getDownloadUrl()));
                }
            }
        });

        avatarView.setOnClickListener((View v) -> {
            // The preview opens only when there is an avatar to show and the account is
            // initialized.
            if (!StringUtils.isEmpty(user.mAvatar) && user.isInitialized()) {
                Intent previewRoute = UserAvatarPreviewActivity.getIntent(getActivity(), user.mAvatar);
                startActivity(previewRoute);
            }
        });


        colleagueButton.setOnClickListener((View v) -> {
        });
    }

    private void startChatIfPermitted() {
        // ChatStartChecker receives the tri-state from getTalkStatus; a true answer opens the
        // chat, false shows the configured denial message, and null shows the network message.
        ChatStartChecker.check(mUserId, getTalkStatus(), (Boolean talkPermission) -> {
            loadingDialog.dismiss();
            if (null != talkPermission) {
                if (talkPermission) {
                    openChat();
                } else {
                    toast(AccountSettings.getInstance().getChatDeniedMessage());
                }
            } else {
                toast(R.string.network_not_avaluable);
            }
        });
    }

    private void startOrgInviteChat() {
        // Same check as startChatIfPermitted, but a permitted result leads to the organization
        // picker instead of a chat.
        ChatStartChecker.check(mUserId, getTalkStatus(), (Boolean talkPermission) -> {
            loadingDialog.dismiss();
            if (null != talkPermission) {
                if (talkPermission) {
                    chooseOrganization();
                } else {
                    toast(AccountSettings.getInstance().getChatDeniedMessage());
                }
            } else {
                toast(R.string.network_not_avaluable);
            }
        });
    }

    /**
     * 权限校验
     */
    private void checkTalkPermission(EmployeeManager.TalkCheckCallback callback) {
        // For a person with no current employee, a finished load means no organization rule
        // applies, so CAN_TALK is reported at once without onStartChecking; if loading has not
        // finished, the user is told to retry and employees are fetched again.
        Employee employee = getCurrentEmployee();
        // 用户的员工信息为空
        if (null == employee) {
            // 用户组织加载完毕，没有员工信息，则允许聊天
            if (orgLoaded) {
                callback.onResult(TalkStatus.CAN_TALK);
            } else {
                toast(R.string.network_not_avaluable);
                reloadEmployees();
            }
        } else {
            // With an employee, EmployeeManager decides and drives onStartChecking and onResult on
            // the callback.
            EmployeeManager.getInstance().checkTalkAuth(getActivity(), employee, callback);
        }
    }

    /**
     * 开始聊天
     */
    private void openChat() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // If the chat screen is already open on this person, this screen just closes with
        // RESULT_OK so that chat comes back instead of a second one being stacked.
        if (mUserId.equals(ChatDetailActivity.sCurrentChatId)) {
            activity.setResult(Activity.RESULT_OK);
            finish();
        } else {
            // The session is entered before the chat activity starts.
            ChatSession chatSession = ChatSession.create(SessionType.User, user);
            ChatManager.getInstance().enterChatSession(chatSession);

            startActivity(ChatDetailActivity.newIntent(activity, mUserId));
        }
    }

    private void showMoreMenu() {
        List<String> list = buildMoreOptions();
        // Items are set before the emptiness check; with an empty list no dialog is shown.
        moreDialog.setMenuItems(list.toArray(new String[0]));

        if (!CollectionUtil.isEmpty(list)) {
            // A dismiss-friend label can only be first, since it is added before any other option,
            // so only index 0 needs coloring: red for dismissing, the normal text color otherwise.
            if (getString(R.string.dismiss_to_friend).equals(list.get(0))) {
                moreDialog.setItemTextColor(0, ContextCompat.getColor(getActivity(), R.color.red_lock));
            } else {
                moreDialog.setItemTextColor(0, ContextCompat.getColor(getActivity(), R.color.common_text_color));
            }
            if (isAdded()) {
                moreDialog.show(getChildFragmentManager(), "show_more");
            }
        }
    }

    /**
     * Builds the labels in a fixed order: friend action, organization invite, business card,
     * contact sync; oneself gets only contact sync. Example: friends enabled, not a friend,
     * invites enabled, card allowed, sync level 0, no employees, a phone present and no current
     * org code give add friend, send card and sync, because the invite entry is removed again.
     * Also refreshes contactInfo as a side effect.
     */
    @NonNull
    private List<String> buildMoreOptions() {
        List<String> list = new ArrayList<>();
        if (isSelf) {
            list.add(getString(R.string.sync_contact_to_mobile));
            return list;
        }
        if (AccountSettings.getInstance().isFriendEnabled()) {
            if (isFriend) {
                list.add(getString(R.string.dismiss_to_friend));
            } else {
                list.add(getString(R.string.add_to_friend));
            }
        }

        if (AccountSettings.getInstance().isOrgInviteEnabled()) {
            list.add(getString(R.string.invite_join_my_org));
        }

        if (canSendCard()) {
            list.add(getString(R.string.send_my_card));
        }

        boolean hasContact = false;

        // A sync level below 0 leaves out the sync entry and leaves contactInfo as it was.
        if (AccountSettings.getInstance().getContactSyncLevel() >= 0) {
            list.add(getString(R.string.sync_contact_to_mobile));

            if (isEmployeesEmpty()) {
                // 只有用户信息
                if (!StringUtils.isEmpty(user.mPhone)) {
                    contactInfo = new ContactInfo(user.getShowName(), user.mPhone);
                    hasContact = true;
                }

                // For a person without employees, the invite entry is kept only when the current
                // user has a current organization code.
                if (StringUtils.isEmpty(HeadsetUtils.getInstance().getCurrentOrgCode(getActivity()))) {
                    list.remove(getString(R.string.invite_join_my_org));
                }
            } else {
                //显示的是Employee
                Employee employee = getCurrentEmployee();
                if (employee != null) {
                    List<String> phones = EmployeeUtils.getPhones(employee);
                    // Only an employee with at least one phone yields contact info; emails are
                    // added alongside but are not required.
                    if (!CollectionUtil.isEmpty(phones)) {
                        List<String> emails = EmployeeUtils.getEmails(employee);

                        contactInfo = new ContactInfo(employee.getShowName(), phones, emails);
                        hasContact = true;
                    }
                }
            }

            // Without a phone to save, the sync entry added above is removed and contactInfo
            // cleared, so data from an earlier build is not reused.
            if (!hasContact) {
                list.remove(getString(R.string.sync_contact_to_mobile));
                contactInfo = null;
            }
        }

        return list;
    }

    /**
     * With no employee, cards are allowed once loading has finished; with the organization's
     * senior limit on, only non-senior employees may be sent; otherwise sending is allowed.
     */
    private boolean canSendCard() {
        Employee employee = getCurrentEmployee();
        if (employee == null) {
            return orgLoaded;
        } else if (AppConfigManager.getInstance().isSeniorLimitEnabled(getActivity(), employee.orgCode)) {
            // 开启高管限制时，非高管才可发送名片
            return !employee.senior;
        }
        return true;
    }

    /**
     * 获取当前所选择的员工信息
     */
    @Nullable
    private Employee getCurrentEmployee() {
        if (isEmployeesEmpty()) {
            return null;
        }

        // The selected tab index picks the employee; with three employees and no tab selected yet,
        // employees.get(0) is returned.
        int position;
        int index = tabLayout.getSelectedTabPosition();
        if (TabLayout.Tab.INVALID_POSITION == index) {
            position = 0;
        } else {
            position = index;
        }

        return employees.get(position);
    }

    private boolean isEmployeesEmpty() {
        return CollectionUtil.isEmpty(employees);
    }

    /**
     * 获取访问状态
     */
    @Nullable
    private Boolean getTalkStatus() {
        // Tri-state: true when employees are known, false when loading finished with none, null
        // while still unknown; callers treat null as a network problem.
        if (!isEmployeesEmpty()) {
            return true;
        }

        if (orgLoaded) {
            return false;
        }
        return null;
    }

    /**
     * 选择组织
     */
    private void showOrgPicker(final String[] organizationNames, final List<Organization> orgList) {

        // A separate dialog from moreDialog; it is dismissed only after an invite chat opens, so a
        // failed lookup leaves it showing.
        BottomMenuDialog orgMenuDialog = new BottomMenuDialog();

        orgMenuDialog.setMenuItems(organizationNames);
        orgMenuDialog.setOnMenuItemClickListener((String item) -> {

            // 选择的组织更新邀请卡片内容
            AtworkApplication.getLoginUser(new UserApi.UserCallback() {

                @Override
                public void onSuccess(@NonNull User userCurrent) {

                    // The chosen label is matched back to an organization by exact name, and the
                    // first match is used.
                    for (Organization organization : orgList) {
                        if (organization.mName.equals(item)) {

                            CardPost orgInviteCard = new CardPost();
                            orgInviteCard.setOrganization(organization);

                            // The current user's employee record in the chosen organization
                            // supplies the inviter name placed in the card description.
                            EmployeeManager.getInstance().queryEmployee(mActivity, userCurrent.mUserId, organization.mOrgCode, new EmployeeApi.EmployeeDetailCallback() {
                                @Override
                                public void onEmployeeFetched(@NonNull Employee userEmployee) {
                                    orgInviteCard.mDescription = EmployeeManager.getInstance().getOrgInviteDescription(mActivity, organization.mOwner, organization.mName, userCurrent.mUserId, userEmployee.getShowName());
                                    orgInviteCard.mOrgInviterName = userEmployee.getShowName();

                                    ChatMessage orgInviteMessage = ChatPostFactory.create(orgInviteCard, userCurrent.mUserId, userCurrent.mDomainId, userCurrent.getShowName(), userCurrent.mAvatar, ChatType.User,
                                            MessageType.Share, ChatPostFactory.ShareType.OrgInviteBody);

                                    // The prepared message is addressed from the current user to
                                    // the viewed person in a user-to-user chat and handed to the
                                    // chat screen after the session is entered.
                                    orgInviteMessage.initMessage(mActivity, userCurrent.mUserId, mUserId, user.mDomainId, ChatType.User, ChatType.User,
                                            orgInviteMessage.mBodyType, null, user, userCurrent.getShowName(), userCurrent.mAvatar);

                                    List<ChatMessage> orgInviteList = new ArrayList<>();
                                    orgInviteList.add(orgInviteMessage);

                                    ChatSession chatSession = ChatSession.create(SessionType.User, user);
                                    ChatManager.getInstance().enterChatSession(chatSession);
                                    startActivity(ChatDetailActivity.getIntentWithMessages(mActivity, mUserId, orgInviteList));
                                    orgMenuDialog.dismiss();

                                }

                                @Override
                                public void onFail(int errorCode, String errorMsg) {
                                    ErrorHandler.handleCommonError(errorCode, errorMsg);
                                }
                            });
                            break;
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        });

        orgMenuDialog.show(getChildFragmentManager(), "show_more");

    }

    private void syncContactsToMobile() {
        // Write and read contact permissions are requested one after the other; only when both are
        // granted is the contact saved, and a denial of either shows an alert for that permission.
        PermissionManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        PermissionManager.getInstance().requestPermissions(PersonalInfoFragment.this, new String[]{Manifest.permission.READ_CONTACTS},
                                new PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        //权限完全开启, 将联系人写入到手机
                                        saveContactToPhone();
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

    private void saveContactToPhone() {
        // ContactSyncer writes contactInfo through the activity's content resolver and reports
        // success as a boolean, shown as a toast.
        ContactSyncer contactSyncer = new ContactSyncer(getActivity().getContentResolver());
        boolean result = contactSyncer.syncContact(contactInfo);
        if (result) {
            ToastUtil.showToast(getResources().getString(R.string.sync_success));
        } else {
            ToastUtil.showToast(getResources().getString(R.string.sync_fail));
        }
    }

    /**
     * 移除联系人
     */
    private void removeFavorite() {
        // On success the local favorite set and the star icon are updated; a failure that
        // handleCommonError does not handle is reported as a database error.
        UserManager.getInstance().setFavorite(mActivity, user, false, new UserApi.AvatarUploadCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (!ErrorHandler.handleCommonError(errorCode, errorMsg)) {
                    ToastUtil.showToast(R.string.database_error);
                }
            }

            @Override
            public void success() {
                ContactUserManager.getInstance().removeContact(user);
                if (getActivity() != null) {
                    ToastUtil.showToast(getResources().getString(R.string.contact_remove_success));
                }
                favorIcon.setImageResource(R.mipmap.icon_fav_off);
            }
        });
    }

    /**
     * 添加联系人
     */
    private void addFavorite() {
        // Same flow as removeFavorite with the flag true; the contact is added to
        // ContactUserManager, so the next star tap takes the remove path.
        UserManager.getInstance().setFavorite(mActivity, user, true, new UserApi.AvatarUploadCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (!ErrorHandler.handleCommonError(errorCode, errorMsg)) {
                    ToastUtil.showToast(R.string.database_error);
                }
            }

            @Override
            public void success() {
                ContactUserManager.getInstance().addContact(user);
                ToastUtil.showToast(R.string.contact_add_success);
                favorIcon.setImageResource(R.mipmap.icon_fav_hover);
            }
        });
    }

    private void showPhoneInfo() {
        if (null != infoLayout) {
            // Cleared first so repeated starts do not stack duplicate phone rows.
            infoLayout.removeAllViews();
        }
        if (!TextUtils.isEmpty(user.mPhone)){
            InfoItem infoItem = new InfoItem();
            infoItem.type = Employee.InfoType.MOBILE_PHONE.toString();
            // The row is marked not operable and labelled as a mobile number; without a phone the
            // layout stays empty.
            infoItem.mOpsable = false;
            infoItem.mAlias = getString(R.string.personal_info_mobile);
            addContactInfoItem(infoItem, user.mPhone);
        }
    }

    private void addContactInfoItem(InfoItem infoItem, String itemValue) {
        // Any added row makes the info layout visible, even if refreshTabs had hidden it.
        infoLayout.setVisibility(View.VISIBLE);
        ContactInfoItemView itemView = new ContactInfoItemView(mActivity);
        itemView.setInfoData(infoItem, itemValue);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLayout.addView(itemView, params);

        // 联系方式-带操作
        bindContactAction(itemView, infoItem, itemValue);
    }

    /**
     * 设置联系方式操作
     */
    private void bindContactAction(ContactInfoItemView itemView, InfoItem infoItem, String itemValue) {
        // Types are matched ignoring case: mobile rows get the fragment-based handler, landline
        // rows a handler without SMS, email rows an activity-based mail handler, and any other
        // type gets no action.
        if (Employee.InfoType.MOBILE_PHONE.equalsIgnoreCase(infoItem.type)) {
            // 手机类型
            itemView.setMobileInfo(this, itemValue);
        } else if (Employee.InfoType.TEL_PHONE.equalsIgnoreCase(infoItem.type)) {
            // 拨打
            itemView.setInfoWithoutSms(this, itemValue);
        } else if (Employee.InfoType.EMAIL.equalsIgnoreCase(infoItem.type)) {
            // 邮件类型
            itemView.setEmailInfo(mActivity, itemValue);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Back behaves the same as the back icon.
        finish();
        return false;
    }

}
