/*
 * Lists the available search types as entries on the search welcome screen, one row per type in
 * array order. Each row shows the title that SearchHelper gives for its type. The view holder
 * finds its views once. A divider's height is set at creation, and its visibility is set on each
 * bind.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.modules.search.helper.SearchHelper;
import com.selnotro.atwork.modules.search.model.SearchType;

public class WelcomeEntryAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;
    private Context mContext;

    /**
     * Held by reference, and its order is the display order; getItemCount and onBindViewHolder
     * both read it.
     */
    private SearchType[] types;

    public WelcomeEntryAdapter (Context context, SearchType[] searchTypes){

        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        types = searchTypes;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_search_welcome_entry, parent, false);

        WelcomeEntryAdapter.WelcomeEntryViewHolder welcomeEntryViewHolder = new WelcomeEntryAdapter.WelcomeEntryViewHolder(view);
        // Set once per created holder, not per bind, so recycled rows keep the height from when
        // they were made.
        welcomeEntryViewHolder.dividerView.getLayoutParams().height = ViewUtils.calculateTitleHeight(welcomeEntryViewHolder.titleView);

        return welcomeEntryViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast relies on onCreateViewHolder returning only WelcomeEntryViewHolder.
        WelcomeEntryAdapter.WelcomeEntryViewHolder viewHolder = (WelcomeEntryAdapter.WelcomeEntryViewHolder) holder;

        SearchType searchType = types[position];

        viewHolder.titleView.setText(SearchHelper.getSearchTypeTitle(searchType));

        // Matches only the last row; with four types, only position 3 gives (3 + 1) % 4 == 0. An
        // empty array yields zero items, so no bind reaches this modulo by zero.
        if((position + 1) % types.length == 0) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return types.length;
    }

    /**
     * Looks up the title and divider views once per row so binds do not search the layout again.
     */
    public static class WelcomeEntryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View dividerView;

        public WelcomeEntryViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_welcome_entry);

            dividerView = itemView.findViewById(R.id.v_divider);
        }
    }
}
