/*
 * Drives a list in which each position shows one AppGroup, either as a title row or as a row of
 * app items. The group's type field picks the row kind: 0 builds an AppGroupTitleView and 1 builds
 * an AppGroupItemView. Item rows receive the shared edit flag, both listeners and a precomputed
 * item width. Tapping a title row turns edit mode off through the remove listener. setEditable
 * only stores the flag and does not refresh the list itself.
 */
package com.selnotro.atwork.modules.app.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.skin.core.SkinManager;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.modules.app.listener.AppRemoveListener;
import com.selnotro.atwork.modules.app.component.AppGroupItemView;
import com.selnotro.atwork.modules.app.component.AppGroupTitleView;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * App 组件管理/操作Adapter
 */
public class GroupAdapter extends BaseAdapter {


    private Activity activity;
    private List<AppGroup> appGroups;

    private boolean editable;

    /**
     * Computed once in the constructor from the screen width, then reused for every item row.
     */
    private int itemWidth;

    private AppRemoveListener appRemoveListener;

    private BaseFragment.MailClickListener mailClickListener;



    public GroupAdapter(Activity activity) {
        this.activity = activity;
        this.appGroups = new ArrayList<>();
        this.itemWidth = computeItemWidth();
    }

    public void setAppGroups(List<AppGroup> appGroups) {
        this.appGroups = appGroups;
        notifyDataSetChanged();

    }

    public int getItemViewType(int position) {
        // An out-of-range position yields null and falls back to type 1, the item row. BaseAdapter
        // requires types from 0 to getViewTypeCount() - 1, so group types must be 0 or 1.
        AppGroup  appGroup = getAppGroup(position);
        if (appGroup != null) {
            return appGroup.type;
        }
        return 1;
    }

    public int getViewTypeCount() {
        return 2;
    }



    public int getCount() {
        return this.appGroups.size();
    }


    public long getItemId(int i) {
        // Every row reports -1, so ids cannot tell rows apart.
        return -1;
    }

    @Nullable
    public Object getItem(int i) {
        return this.getAppGroup(i);
    }


    @Nullable
    public AppGroup getAppGroup(int position) {
        AppGroup appGroup;
        // Bounds-checked so that callers such as getItemViewType and getView get null instead of
        // an IndexOutOfBoundsException.
        if(position >= 0 && position < this.getCount()) {
            appGroup = this.appGroups.get(position);
        } else {
            appGroup = null;
        }

        return appGroup;
    }


    /**
     * 顶部是item 每行的title
     * 底部是item 每行包含一定的组件内容
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        AppGroup appGroup = this.getAppGroup(position);

        // Only a fresh view is chosen by type. A recycled convertView already matches, because the
        // list recycles views per view type.
        if (convertView == null) {
            //item type
            int viewType = this.getItemViewType(position);

            //每行的组件内容
            if (1 == viewType) {
                convertView = new AppGroupItemView(this.activity);
            } else if (viewType == 0) {
                //每行的组件title
                convertView = new AppGroupTitleView(this.activity);
            }
        }

        if (appGroup != null) {
            if (convertView instanceof AppGroupItemView) {
                AppGroupItemView appGroupItemView = (AppGroupItemView) convertView;
                appGroupItemView.setAppRemoveListener(this.appRemoveListener);
                appGroupItemView.setMailClickListener(this.mailClickListener);
                appGroupItemView.bind(appGroup, editable, itemWidth);
            } else if (convertView instanceof AppGroupTitleView) {
                AppGroupTitleView appGroupTitleView = (AppGroupTitleView) convertView;
                appGroupTitleView.setTitle(appGroup.title);
                // A new listener is set on each bind, so a recycled title view never keeps an old
                // one. It does nothing when no remove listener has been set.
                appGroupTitleView.setOnClickListener((viewx) -> {
                    if (GroupAdapter.this.appRemoveListener != null) {
                        GroupAdapter.this.appRemoveListener.setEditMode(false);
                    }
                });
            }
        }

        SkinManager.getInstance().applySkin((ViewGroup)convertView);
        return convertView;
    }



    public void setAppRemoveListener(AppRemoveListener appRemoveListener) {
        this.appRemoveListener = appRemoveListener;
    }


    public void setMailClickListener(BaseFragment.MailClickListener mailClickListener) {
        this.mailClickListener = mailClickListener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }



    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }



    /**
     * 4 items of 82dp per row, the remaining width is split into 5 gaps
     * */
    private int computeItemWidth() {
        // Example: a screen 1080 px wide at density 3 gives 82dp = 246 px. Then 4 × 246 = 984, and
        // (1080 − 984) / 5 = 19 px after integer division.
        return (ScreenUtils.getScreenWidth(this.activity) - DensityUtils.dip2px(this.activity, 82.0F) * 4) / 5;
    }
}
