/*
 * Loads the user's app groups and banners from AppApi whenever the tab is refreshed while visible.
 * Each non-empty group becomes a title row and an apps row for GroupAdapter, and the banners feed
 * an auto-scrolling pager. The flat list of loaded apps goes to AppCacheService. After each
 * successful load the light-app notices are fetched, stored in MainSessionManager and the grid is
 * redrawn. GroupAdapter reports removals back through onAppRemoved, which edits mAppGroups and
 * notifies the adapter.
 */
package com.selnotro.atwork.modules.app.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.app.AppApi;
import com.selnotro.atwork.api.sdk.app.model.AppListResponseJson;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.adapter.GroupAdapter;
import com.selnotro.atwork.modules.app.component.AutoScrollViewPager;
import com.selnotro.atwork.modules.app.listener.AppRemoveListener;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.app.service.AppCacheService;
import com.selnotro.atwork.modules.main.manager.MainSessionManager;
import com.selnotro.atwork.modules.main.util.MainUserUtil;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The apps tab: the banners, then each app group of the login user that has apps, as a title
 * and a grid of tiles. A long press on a tile turns the edit mode on or off; in it each tile
 * shows its remove button.
 */
public class AppFragment extends BaseFragment implements AppRemoveListener {

    private ListView mGroupList;
    private AutoScrollViewPager mBannerPager;
    private GroupAdapter mGroupAdapter;

    /**
     * Rows in display order: for each non-empty group, a TYPE_TITLE row followed by a TYPE_APPS
     * row. onAppRemoved relies on this pairing.
     */
    private final List<AppGroup> mAppGroups = new ArrayList<>();
    private final List<AppListResponseJson.Banner> mBanners = new ArrayList<>();
    private final Map<String, NativeApp> mNativeApps = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app, container, false);
    }

    @Override
    protected void initViews(View view) {
        mGroupList = view.findViewById(R.id.app_group_list);
        mBannerPager = view.findViewById(R.id.app_banner_pager);
        mGroupAdapter = new GroupAdapter(mActivity);
        mGroupAdapter.setAppRemoveListener(this);
        mGroupAdapter.setAppGroups(mAppGroups);
        mGroupList.setAdapter(mGroupAdapter);
        mBannerPager.setAdapter(new BannerAdapter());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the tab leaves edit mode and stops the banners. Showing it reloads, and showApps
        // restarts the scrolling if banners came back.
        if (hidden) {
            setEditMode(false);
            mBannerPager.stopAutoScroll();
        } else {
            refreshView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scrolling is only stopped here; it starts again when showApps runs after a later
        // refresh.
        mBannerPager.stopAutoScroll();
    }

    /** Asks the server for the user's apps, then for the light apps' notices. */
    @Override
    public void refreshView() {
        // Skipped before the fragment has an activity or while the tab is hidden; onHiddenChanged
        // calls this again when the tab shows.
        if (mActivity == null || isHidden()) {
            return;
        }
        AppApi.getInstance().queryUserApps(mActivity, new ApiCallback<AppListResponseJson>() {
            @Override
            public void onSuccess(AppListResponseJson result) {
                // The answer may arrive after the fragment left its activity. In that case nothing
                // is touched, and the notices are not loaded either.
                if (isAdded()) {
                    showApps(result);
                    loadLightNotices();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorModule.App, errorCode, errorMsg);
            }
        });
    }

    private void showApps(AppListResponseJson result) {
        List<App> allApps = new ArrayList<>();
        // The rows are rebuilt from scratch on each load, so rows removed in edit mode come back
        // if the server still lists those apps.
        mAppGroups.clear();
        for (AppListResponseJson.Group group : result.mGroups) {
            List<App> apps = group.toApps();
            if (apps.isEmpty()) {
                continue;
            }
            allApps.addAll(apps);
            mAppGroups.add(new AppGroup(AppGroup.TYPE_TITLE, group.mName));
            AppGroup appsRow = new AppGroup(AppGroup.TYPE_APPS, group.mName);
            appsRow.apps.addAll(apps);
            mAppGroups.add(appsRow);
        }
        mGroupAdapter.notifyDataSetChanged();
        // Every app of every shown group goes to the cache in group order, with no callback
        // passed.
        AppCacheService.getInstance().saveApps(allApps, null);

        mBanners.clear();
        mBanners.addAll(result.mBanners);
        mBannerPager.getAdapter().notifyDataSetChanged();
        // With no banners the pager is hidden and its scrolling stopped; with one or more it shows
        // and scrolls.
        mBannerPager.setVisibility(mBanners.isEmpty() ? View.GONE : View.VISIBLE);
        if (mBanners.isEmpty()) {
            mBannerPager.stopAutoScroll();
        } else {
            mBannerPager.startAutoScroll();
        }
    }

    private void loadLightNotices() {
        AppApi.getInstance().queryLightNotices(mActivity, new ApiCallback<List<LightNoticeData>>() {
            @Override
            public void onSuccess(List<LightNoticeData> result) {
                // The notices are stored even if the fragment is no longer attached; only the
                // redraw is skipped then.
                MainSessionManager.getInstance().setLightNotices(MainUserUtil.getCurrentUserId(), result);
                if (isAdded()) {
                    mGroupAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The tiles keep the notices they show.
            }
        });
    }

    /** Takes the app off its group; a group left without apps goes, with its title. */
    @Override
    public void onAppRemoved(AppGroup group, App app) {
        // For example, with rows [title A, apps A, title B, apps B], removing B's last app gives
        // index 3. That row goes, row 2 is B's title and goes too, leaving [title A, apps A]. A
        // group not found in the list (index -1) only loses the app.
        group.apps.remove(app);
        int index = mAppGroups.indexOf(group);
        if (group.apps.isEmpty() && index >= 0) {
            mAppGroups.remove(index);
            // The row at index - 1 is checked to be a title, so a neighbouring group's apps row is
            // never removed by mistake.
            if (index > 0 && mAppGroups.get(index - 1).type == AppGroup.TYPE_TITLE) {
                mAppGroups.remove(index - 1);
            }
        }
        mGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public Map<String, NativeApp> getNativeApps() {
        // Returns the fragment's own map, not a copy, so a caller's changes are seen here.
        return mNativeApps;
    }

    @Override
    public void setEditMode(boolean editMode) {
        mGroupAdapter.setEditable(editMode);
        mGroupAdapter.notifyDataSetChanged();
    }

    /** The banners' pages: each shows its title and opens its page when tapped. */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mBanners.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so a new banner list never shows stale titles.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            AppListResponseJson.Banner banner = mBanners.get(position);
            TextView page = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_app_banner, container, false);
            page.setText(banner.mTitle);
            // The banner is captured per page, so each tap opens that banner's address with its
            // title in WebViewActivity.
            page.setOnClickListener(v -> startActivity(WebViewActivity.newIntent(mActivity,
                    WebViewControlAction.newAction().setUrl(banner.mUrl).setTitle(banner.mTitle))));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
