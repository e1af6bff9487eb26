/*
 * Feeds discussions to a list widget as DiscussionListItemView rows, applying one adapter-wide
 * select mode and single-select flag to each row before binding it. The two setters only store the
 * values, so rows already on screen keep their old look until getView runs for them again.
 */
package com.selnotro.atwork.modules.group.adaptar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.component.DiscussionListItemView;

public class DiscussionSelectAdapter extends ArrayAdapter<Discussion> {
    private Context context;
    /**
     * Null until setSelectMode is called, and then rows show the arrow instead of the select icon.
     */
    private UserSelectActivity.SelectMode selectMode;
    private boolean singleSelect;

    public DiscussionSelectAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Discussion discussion = getItem(position);
        DiscussionListItemView discussionListItemView;

        // A recycled row is reused by a plain cast, so any convertView must be a
        // DiscussionListItemView; mode and flag are reapplied every time because it may still
        // carry another row's settings.
        if (convertView == null) {
            discussionListItemView = new DiscussionListItemView(context);
        } else {
            discussionListItemView = (DiscussionListItemView) convertView;
        }

        discussionListItemView.setSelectMode(selectMode);
        discussionListItemView.setSingleSelect(singleSelect);
        discussionListItemView.bindDiscussion(discussion);
        return discussionListItemView;
    }

    public void setSelectMode(UserSelectActivity.SelectMode selectMode) {
        this.selectMode = selectMode;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }
}
