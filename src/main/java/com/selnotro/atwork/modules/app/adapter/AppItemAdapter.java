/*
 * Feeds one AppGroup's apps to a list view as AppItemView rows. bindGroup swaps in the group's app
 * list and edit flag, then refreshes. getView then binds each row to that group, the app at its
 * position and the flag. It also passes on the remove and mail listeners and applies the current
 * skin.
 */
package com.selnotro.atwork.modules.app.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.skin.core.SkinManager;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.modules.app.listener.AppRemoveListener;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AppItemAdapter extends BaseAdapter {


    private Activity activity;
    /**
     * Starts empty, so getCount returns 0 before bindGroup. Afterwards it is the group's own list
     * rather than a copy, so changes to appGroup.apps appear after the next notifyDataSetChanged.
     */
    private List<App> apps;
    private AppGroup appGroup;
    private boolean editable;

    private AppRemoveListener appRemoveListener;
    private BaseFragment.MailClickListener k9MailClickListener;



    public AppItemAdapter(Activity activity) {
        this.apps = new ArrayList<>();
        this.activity = activity;
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Passes unregistration to BaseAdapter only below API level 24. On 24 and later the call
        // returns without doing anything.
        if(24 > Build.VERSION.SDK_INT) {
            super.unregisterDataSetObserver(observer);
        }

    }

    public void bindGroup(AppGroup appGroup, boolean editable) {
        this.appGroup = appGroup;
        this.apps = appGroup.apps;
        this.editable = editable;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return this.apps.size();
    }



    public long getItemId(int position) {
        return (long)position;
    }


    public Object getItem(int position) {
        return this.getApp(position);
    }

    public App getApp(int position) {
        return this.apps.get(position);
    }


    /**
     * display ui view
     * base on own adapter way
     * */
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused and rebound. It is cast to AppItemView, so convertView must be
        // a view this adapter created.
        if(convertView == null) {
            convertView = new AppItemView(this.activity);
        }

        AppItemView appItemView = (AppItemView)convertView;
        //绑定数据到控件上
        appItemView.bind(this.appGroup, this.getApp(position), this.editable);

        //设置移除监听
        appItemView.setAppRemoveListener(this.appRemoveListener);
        //设置邮箱点击监听
        appItemView.setOnK9MailClickListener(this.k9MailClickListener);

        // Data and listeners are reset on every call because a recycled row may have shown another
        // app. The skin is applied each time so new and reused rows are styled alike.
        SkinManager.getInstance().applySkin((ViewGroup)convertView);
        return convertView;
    }



    public void setAppRemoveListener(AppRemoveListener appRemoveListener) {
        this.appRemoveListener = appRemoveListener;
    }

    public void setOnK9MailClickListener(BaseFragment.MailClickListener k9MailClickListener) {
        this.k9MailClickListener = k9MailClickListener;
    }


}
