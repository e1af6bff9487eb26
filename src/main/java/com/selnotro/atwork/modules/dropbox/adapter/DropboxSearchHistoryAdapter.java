/*
 * List adapter that shows past search strings, one history row per entry, and reuses a row view
 * when the list view offers one.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.modules.dropbox.component.DropboxSearchHistoryItem;

import java.util.List;

public class DropboxSearchHistoryAdapter extends BaseAdapter {

    private List<String> historyList;
    private Context mContext;

    public DropboxSearchHistoryAdapter(Context context, List<String> historyList) {
        // the list is held by reference, and the adapter does not notify the view when it changes
        this.historyList = historyList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int i) {
        return getHistoryAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public String getHistoryAt(int index){
        return historyList.get(index);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // a recycled view is cast straight to the history row type, since this adapter creates no
        // other kind
        DropboxSearchHistoryItem item = (DropboxSearchHistoryItem) convertView;
        if (item == null) {
            item= new DropboxSearchHistoryItem(mContext);
        }
        item.setData(historyList.get(i));
        return item;
    }
}
