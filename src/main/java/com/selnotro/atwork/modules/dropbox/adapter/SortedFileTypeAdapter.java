/*
 * List adapter for a menu of file types that pairs each name with the icon at the same index.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.modules.dropbox.component.SortedFileTypeItem;

import java.util.List;

public class SortedFileTypeAdapter extends BaseAdapter {

    private List<String> typeNames;
    private List<Integer> typeIcons;
    private Context mContext;

    /**
     * typeNames and typeIcons are read by the same index, so they must have the same order; the
     * row count comes from the names, so a shorter icon list fails once its end is reached
     */
    public SortedFileTypeAdapter(Context context, List<String> typeNames, List<Integer> typeIcons){
        mContext = context;
        this.typeNames = typeNames;
        this.typeIcons = typeIcons;
    }

    @Override
    public int getCount() {
        return typeNames.size();
    }

    @Override
    public Object getItem(int i) {
        return typeNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        if(v==null){
            v=new SortedFileTypeItem(mContext);
        }
        // a recycled view is cast straight to the type row, since this adapter creates no other
        // kind
        SortedFileTypeItem item = (SortedFileTypeItem) v;
        item.setTypeName(typeNames.get(i));
        item.setTypeIcon(typeIcons.get(i));
        return v;
    }
}
