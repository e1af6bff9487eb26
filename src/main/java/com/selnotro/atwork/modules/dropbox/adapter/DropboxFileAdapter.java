/*
 * List adapter over the items of a DropboxFileList. Timeline header entries become timeline views,
 * and files become file rows that receive the shared action listener, selection set, select mode
 * and call state. Replacing the list, the listener or the selection set redraws everything, while
 * refreshItem patches one visible row in place through the ListView given to setListView.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.VoipCallState;
import com.selnotro.atwork.modules.dropbox.DropboxFileList;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.component.DropboxFileItem;
import com.selnotro.atwork.modules.dropbox.component.DropboxTimelineItemView;
import com.selnotro.skin.core.SkinManager;

import java.util.HashSet;
import java.util.Set;

public class DropboxFileAdapter extends BaseAdapter {

    private DropboxFileList fileList;
    private Activity activity;
    private ListView mListView;
    private DropboxBaseActivity.DropboxActionListener actionListener;
    private DropboxFileItem.ItemActionListener itemSelectListener;
    private boolean isSelectMode;
    /**
     * shared with the caller; setSelectedFileIds replaces the reference and does not copy it
     */
    private Set<String> selectedFileIds = new HashSet<>();
    private VoipCallState callState;

    public DropboxFileAdapter(Activity context, DropboxFileList fileList, Set<String> selectedFileIds, boolean isSelectMode, VoipCallState callState){
        activity = context;
        this.fileList = fileList;
        this.selectedFileIds = selectedFileIds;
        this.isSelectMode = isSelectMode;
        this.callState = callState;
    }

    public void setListView(ListView lv){
        mListView = lv;
    }

    public void setItemSelectListener(DropboxFileItem.ItemActionListener listener){
        itemSelectListener = listener;
    }

    public void setFileList(DropboxFileList fileList){
        this.fileList = fileList;
        notifyDataSetChanged();
    }

    /**
     * does not notify the view, so setFileList is needed before the list next asks for its count
     */
    public void clear(){
        fileList = null;
    }

    public void setActionListener(DropboxBaseActivity.DropboxActionListener listener){
        actionListener = listener;
        notifyDataSetChanged();
    }

    public void setSelectedFileIds(Set<String> fileIds){
        selectedFileIds = fileIds;
        notifyDataSetChanged();
    }

    /**
     * any exception while patching a visible row, including an index error, is printed and
     * swallowed
     */
    public void refreshItem(Dropbox dropbox){
        try{
            updateVisibleItem(dropbox);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return fileList.items.size();
    }

    @Override
    public Object getItem(int i) {
        return getDropboxAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    public Dropbox getDropboxAt(int index){
        return fileList.items.get(index);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View v=convertView;

        // a recycled view of the other kind is not reused, e.g. a file row is never turned into a
        // header
        if(fileList.items.get(i).mIsTimeline){
            if(convertView==null || convertView instanceof DropboxFileItem){
                v=new DropboxTimelineItemView(activity);
            }
        } else {
            if (convertView == null || convertView instanceof DropboxTimelineItemView) {
                v = new DropboxFileItem(activity);
            }
        }

        if(v instanceof DropboxFileItem){
            DropboxFileItem item=(DropboxFileItem) v;
            item.setOnItemSelectedListener(itemSelectListener);
            item.setDropbox(fileList.items.get(i),actionListener, selectedFileIds, isSelectMode, callState);
        }

        if(v instanceof DropboxTimelineItemView){
            DropboxTimelineItemView item=(DropboxTimelineItemView) v;
            item.setTimeLine(fileList.items.get(i).mFileName);
        }

        // the skin is applied on every bind, so reused rows pick up the current skin
        SkinManager.getInstance().applySkin((ViewGroup) v);
        return v;
    }


    // updates the row of the given file in place if it is currently visible
    private void updateVisibleItem(Dropbox dropbox) throws IndexOutOfBoundsException{
        // needs setListView to have been called; only rows from the first to the last visible
        // position are scanned
        if (dropbox == null) {
            return;
        }
        int firstPos = mListView.getFirstVisiblePosition();
        int lastPos = mListView.getLastVisiblePosition();

        for(int i = firstPos; i <= lastPos; i++){
            Dropbox visibleItem = (Dropbox) mListView.getItemAtPosition(i);
            // files are matched by id, ignoring case
            if (visibleItem == null || !dropbox.mFileId.equalsIgnoreCase(visibleItem.mFileId)) {
                continue;
            }

            // the list position is used directly as the index into items
            fileList.items.set(i - 0, dropbox);

            // children are counted from the first visible row, e.g. position 12 with first visible
            // position 10 is child 2; the cast below assumes the matched row is a file row
            View visibleView = mListView.getChildAt(i - firstPos);
            ((DropboxFileItem)visibleView).updateStatusViews(dropbox);
            // rebinding through getView reuses the same view, so the rest of the list is not
            // redrawn
            getView(i, visibleView, mListView);
            // only the first matching row is updated
            break;
        }
    }
}
