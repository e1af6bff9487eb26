/*
 * List adapter for file search results: each row shows one file together with the keyword that
 * came with the results. setResults swaps the list and keyword together and redraws, while
 * clearResults empties the current list in place.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.component.DropboxSearchResultItem;

import java.util.ArrayList;
import java.util.List;

public class DropboxSearchResultAdapter extends BaseAdapter {


    private String keyword;
    private Context mContext;
    /**
     * starts empty, so the list can be drawn before any search runs
     */
    private List<Dropbox> results = new ArrayList<>();

    public DropboxSearchResultAdapter(Context context){
        mContext = context;
    }

    public void setResults(List<Dropbox> results, String keyword) {
        this.results = results;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public void clearResults(){
        // clears the list object given to setResults, so the caller's own list is emptied too
        results.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int i) {
        return getResultAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public Dropbox getResultAt(int index){
        return results.get(index);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        DropboxSearchResultItem item = (DropboxSearchResultItem) convertView;
        if (item == null) {
            item = new DropboxSearchResultItem(mContext);
        }
        // every row gets the same keyword
        item.setFile(results.get(i), keyword);
        return item;
    }
}
