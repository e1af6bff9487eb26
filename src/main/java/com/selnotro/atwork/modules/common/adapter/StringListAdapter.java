/*
 * Turns a fixed array of strings into list rows, each inflated with a text view and an icon view.
 * Icons come from a TypedArray read at the row's position; without one, every icon view is hidden.
 */
package com.selnotro.atwork.modules.common.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * A list of plain text rows, each with the icon at the same index of icons when icons are given.
 */
public class StringListAdapter extends BaseAdapter {

    private final Context mContext;

    private final String[] mItems;

    /**
     * May be null; when given, it is indexed by row position, so it needs an entry for each item
     * in mItems.
     */
    private final TypedArray mIcons;

    public StringListAdapter(Context context, String[] items, TypedArray icons) {
        mContext = context;
        mItems = items;
        mIcons = icons;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public String getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, which holds because the adapter itself never changes the
        // array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds both child views, so only a new row is inflated; text and
        // icon are then set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_string_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.string_list_text)).setText(mItems[position]);
        ImageView iconView = convertView.findViewById(R.id.string_list_icon);
        if (mIcons != null) {
            iconView.setImageDrawable(mIcons.getDrawable(position));
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
