/*
 * Inflates the group title layout into this LinearLayout once at construction and keeps its
 * TextView, so setTitle can change the text while the view is reused.
 */
package com.selnotro.atwork.modules.app.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * 应用分组标题布局
 */

public class AppGroupTitleView extends LinearLayout {

    private TextView mTvTitle;

    public AppGroupTitleView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_apps_group_title, this);
        mTvTitle = (TextView) view.findViewById(R.id.app_category_name);

    }

    /**
     * Relies on initView having found the app_category_name TextView in the constructor.
     */
    public void setTitle(String title) {
        this.mTvTitle.setText(title);
    }
}
