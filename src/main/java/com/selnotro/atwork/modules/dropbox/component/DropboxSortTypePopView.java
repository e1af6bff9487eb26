/*
 * Container view for the sort-type popup; every constructor only inflates its layout, so it can be
 * created from code or XML.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.selnotro.atwork.R;

public class DropboxSortTypePopView extends RelativeLayout {

    public DropboxSortTypePopView(Context context) {
        super(context);
        initView(context);
    }

    public DropboxSortTypePopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DropboxSortTypePopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.item_sort_type_pop_view, this);
    }
}
