/*
 * Feeds a grid with one MediaSelectItemView per file and marks as checked those whose path matches
 * a picked file.
 */
package com.selnotro.atwork.modules.image.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.modules.image.component.MediaSelectItemView;

import java.util.List;

/**
 * The grid of an album's pictures and videos, the picked ones checked.
 */
public class MediaSelectAdapter extends BaseAdapter {

    private final Context mContext;
    private List<FileItem> mMediaList;
    /**
     * Kept by reference, not copied, so changes made to the caller's list show when item views are
     * next bound.
     */
    private List<FileItem> mSelected;
    private boolean mSingleSelectMode;

    public MediaSelectAdapter(Context context, List<FileItem> mediaList, List<FileItem> selected) {
        mContext = context;
        mMediaList = mediaList;
        mSelected = selected;
    }

    public void setSingleSelectMode(boolean singleSelectMode) {
        mSingleSelectMode = singleSelectMode;
    }

    /**
     * Replaces both lists and redraws the grid.
     */
    public void setData(List<FileItem> mediaList, List<FileItem> selected) {
        mMediaList = mediaList;
        mSelected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMediaList.size();
    }

    @Override
    public FileItem getItem(int position) {
        return mMediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled item view is reused; any other convertView is ignored and a new view is made.
        MediaSelectItemView view = convertView instanceof MediaSelectItemView ? (MediaSelectItemView) convertView : new MediaSelectItemView(mContext);
        FileItem item = getItem(position);
        view.setMedia(item);
        // In single select mode, the check marks are hidden, but the checked state is still set.
        view.setCheckVisible(!mSingleSelectMode);
        view.setChecked(isSelected(item));
        return view;
    }

    private boolean isSelected(FileItem item) {
        for (FileItem selected : mSelected) {
            // Paths are compared ignoring case, and null entries are skipped; for example,
            // "/DCIM/a.JPG" matches a picked "/dcim/a.jpg".
            if (selected != null && item.filePath.equalsIgnoreCase(selected.filePath)) {
                return true;
            }
        }
        return false;
    }
}
