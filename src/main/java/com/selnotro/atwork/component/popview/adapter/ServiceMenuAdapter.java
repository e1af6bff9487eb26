/*
 * Feeds a pop-up's list with the sub-menus given by setData; each row is the text item layout,
 * stretched to the width passed in and with its name centred or shifted by the offset.
 */
package com.selnotro.atwork.component.popview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-menus of a service menu entry in its pop-up, one name a row, each row as wide as the
 * pop-up.
 */
public class ServiceMenuAdapter extends BaseAdapter {

    private final Context mContext;

    private final int mWidth;

    /**
     * Replaced, not copied, by setData.
     */
    private List<ServiceApp.ServiceMenu> mMenus = new ArrayList<>();

    /** Left offset of the names (px), or -1: centred. */
    private int mTextOffset = -1;

    public ServiceMenuAdapter(Context context, int width) {
        mContext = context;
        mWidth = width;
    }

    /**
     * A negative offset centres the names; the list redraws at once.
     */
    public void setData(List<ServiceApp.ServiceMenu> menus, int textOffset) {
        mMenus = menus;
        mTextOffset = textOffset;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMenus.size();
    }

    @Override
    public ServiceApp.ServiceMenu getItem(int position) {
        return mMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.component_text_item, parent, false);
        // Set on every bind, reused rows too, so each row is as wide as the pop-up.
        view.setLayoutParams(new AbsListView.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = view.findViewById(R.id.list_view_item_text);
        textView.setText(getItem(position).name);
        // E.g. offset 24: names left-aligned and 24 px from the left; offset -1: centred with no
        // left padding, as max clamps it to 0. Right padding is always 0.
        textView.setGravity(mTextOffset < 0 ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setPadding(Math.max(mTextOffset, 0), textView.getPaddingTop(), 0, textView.getPaddingBottom());
        return view;
    }
}
