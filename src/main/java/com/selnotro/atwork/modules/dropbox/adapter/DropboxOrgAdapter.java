/*
 * Expandable list adapter that shows organizations as groups, each with its discussions as
 * children, taken from a map keyed by organization key. Group positions are mapped to keys by
 * walking the map's key order, so positions stay the same only while that order does. Group rows
 * look the organization up by its key; child rows get the discussion, the select mode and whether
 * the child is the last in its group. A null map shows no groups.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.dropbox.component.DropboxOrgChileItemView;
import com.selnotro.atwork.modules.dropbox.component.DropboxOrgGroupItemView;
import com.selnotro.skin.core.SkinManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DropboxOrgAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * the key order of this map defines the group positions; the map is held by reference, not
     * copied
     */
    private Map<String, List<Discussion>> groups;
    private boolean isSelectMode;

    public DropboxOrgAdapter(Context context, boolean selectMode){
        mContext=context;
        isSelectMode = selectMode;
    }

    public void setGroups(Map<String, List<Discussion>> groups){
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        if(groups==null){
            return 0;
        }
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if(groups==null){
            return 0;
        }
        // the child count is the size of the discussion list stored under the key at that position
        return groups.get(getGroupKeyAt(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupName(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getDiscussionAt(groupPosition,childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // ids are plain positions, which shift whenever the map changes
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        // reuses convertView as a group row and creates one only when none is offered
        DropboxOrgGroupItemView item=(DropboxOrgGroupItemView) convertView;
        if(item==null){
            item= new DropboxOrgGroupItemView(mContext);
        }
        // isExpanded is passed through so the row can show whether the group is open
        item.setOrganization(OrganizationManager.getInstance().getOrganization(mContext,getGroupName(groupPosition)), isExpanded);
        return item;

    }

    // returns the key at the given position in the map's iteration order
    private String getGroupKeyAt(int index){
        // a linear walk, so each lookup costs up to the group count, e.g. index 2 over keys A, B,
        // C returns C
        Set<String> set=groups.keySet();
        String key="";
        int i=0;
        Iterator<String> it=set.iterator();
        while(it.hasNext()){
            String o=it.next();
            if(index==i){
                key=o;
                break;
            }else {
                i++;
            }
        }
        // an index past the end returns the empty string
        return key;
    }

    public String getGroupName(int index){
        if(groups==null){
            return "";
        }
        return getGroupKeyAt(index);
    }

    public Discussion getDiscussionAt(int groupPosition, int childPosition){
        if(groups==null){
            return null;
        }
        return groups.get(getGroupKeyAt(groupPosition)).get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        if(v==null){
            v=new DropboxOrgChileItemView(mContext);
        }
        DropboxOrgChileItemView item=(DropboxOrgChileItemView)v;
        // the last-child flag is true only for the final child, e.g. child 4 in a group of 5
        item.setDiscussion(getDiscussionAt(groupPosition,childPosition), isSelectMode, childPosition == getChildrenCount(groupPosition) - 1);
        // the skin is applied on every bind, so reused rows match the current skin
        SkinManager.getInstance().applySkin((ViewGroup) v);
        return item;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
