/*
 * Adapter that shows image files by their media id, from a list set after construction.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.component.SortedImageItem;

import java.util.ArrayList;
import java.util.List;

public class SortedImageAdapter extends BaseAdapter {

    /**
     * empty until setList is called
     */
    private List<Dropbox> images = new ArrayList<>();
    private Context mContext;

    public SortedImageAdapter(Context context){
        mContext = context;
    }

    /**
     * does not notify the view, so notifyDataSetChanged has to follow for the change to show
     */
    public void setList(List<Dropbox> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int i) {
        return getDropboxAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public Dropbox getDropboxAt(int index){
        return images.get(index);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        SortedImageItem item = (SortedImageItem) convertView;
        if(item==null){
            item=new SortedImageItem(mContext);
        }
        // only the media id is handed to the row
        item.setImage(images.get(i).mMediaId);
        return item;
    }
}
