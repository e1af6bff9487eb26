/*
 * Shows a list of discussions in a RecyclerView and reports a tapped discussion to a selection
 * listener. onCreateViewHolder builds one DiscussionListItemView per holder and attaches the click
 * handler, and onBindViewHolder always binds rows in SELECT mode. setDiscussions replaces the
 * whole list and clearDiscussions empties it, each followed by a full refresh.
 */
package com.selnotro.atwork.modules.group.adaptar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.component.DiscussionListItemView;
import com.selnotro.atwork.modules.group.fragment.DiscussionSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class DiscussionRecyclerAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Discussion> discussions;
    private DiscussionSearchFragment.OnDiscussionSelectListener listener;

    public DiscussionRecyclerAdapter(Context context) {
        discussions = new ArrayList<>();
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final DiscussionListItemView listItemView = new DiscussionListItemView(mContext);
        final DiscussionViewHolder viewHolder = new DiscussionViewHolder(listItemView);
        // The position is read when the tap happens rather than captured at creation, because a
        // recycled holder shows different rows over time. A NO_POSITION tap, such as one during a
        // pending layout, is ignored, as is any tap before setListener is called.
        listItemView.setOnClickListener(view -> {
            int position = viewHolder.getAdapterPosition();
            if (null != listener && position != RecyclerView.NO_POSITION) {
                listener.onSelected(discussions.get(position));
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DiscussionViewHolder viewHolder = (DiscussionViewHolder) holder;
        Discussion discussion = discussions.get(position);
        // Every row is bound in SELECT mode, so the arrow is hidden and the select icon shows;
        // this adapter never sets single-select, so the icon is never hidden by it.
        viewHolder.itemView.setSelectMode(UserSelectActivity.SelectMode.SELECT);
        viewHolder.itemView.bindDiscussion(discussion);
    }

    @Override
    public int getItemCount() {
        return discussions.size();
    }

    public void clearDiscussions() {
        // Clears the list in place, so a list handed in through setDiscussions is emptied for its
        // owner too.
        discussions.clear();
        this.notifyDataSetChanged();
    }

    public void setDiscussions(List<Discussion> discussions) {
        // Keeps the caller's list by reference rather than copying it, so later changes to that
        // list appear on the next bind.
        this.discussions = discussions;
        this.notifyDataSetChanged();
    }

    public void setListener(DiscussionSearchFragment.OnDiscussionSelectListener listener) {
        this.listener = listener;
    }

    public static class DiscussionViewHolder extends RecyclerView.ViewHolder {
        public DiscussionListItemView itemView;

        public DiscussionViewHolder(View view) {
            super(view);
            itemView = (DiscussionListItemView) view;
        }
    }
}
