/*
 * Holds one flat list of rows for a RecyclerView and draws each row as a plain text title or as a
 * result view, chosen by whether the row is a SearchTextTitleItem. User rows are kept at the top
 * of that list and mirrored in contactList, which addUsers uses to drop users already shown;
 * addItems appends other results behind them. The search style decides how result views are built
 * and whether they show a selection state, and taps go to one listener that can be set at any
 * time.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.modules.search.component.SearchListItemView;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one search result page: section titles, and results that can be tapped. The search
 * dialog (SearchFragment2) fills one as each kind of search answers, its users first.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told which result row was tapped. */
    public interface OnItemClickListener {
        void onItemClick(SearchListItemView itemView, ShowListItem item);
    }

    private static final int TYPE_TITLE = 0;

    private static final int TYPE_ITEM = 1;

    private final Context mContext;

    /**
     * Rule: the first contactList.size() rows are the user rows, in the order they arrived.
     */
    private final List<ShowListItem> mItems;

    private String mKey;

    private SearchAction mSearchStyle = SearchAction.DEFAULT;

    private OnItemClickListener mItemClickListener;

    /** The user rows (employees and users, one per user) of a search dialog. */
    public final List<ShowListItem> contactList = new ArrayList<>();

    /**
     * Stores the given list itself, so the adapter's later changes also appear in the caller's
     * list.
     */
    public SearchResultAdapter(Context context, List<ShowListItem> items) {
        mContext = context;
        mItems = items;
    }

    /** A search dialog's rows, in the style of the dialog's action. */
    public SearchResultAdapter(Context context, SearchAction searchStyle) {
        this(context, new ArrayList<>());
        mSearchStyle = searchStyle;
    }

    public void clearData() {
        mItems.clear();
        // Both lists are cleared together so the user rows stay in step with the top of mItems.
        contactList.clear();
        notifyDataSetChanged();
    }

    /** Adds the users (or employees) not shown yet, by user id, after the other user rows. */
    public void addUsers(List<? extends ShowListItem> users, SearchAction searchStyle) {
        mSearchStyle = searchStyle;
        for (ShowListItem user : users) {
            boolean shown = false;
            for (ShowListItem contact : contactList) {
                // Matched by getId, so a user already in contactList, or one added earlier in the
                // same batch, is skipped.
                shown |= contact.getId().equals(user.getId());
            }
            if (!shown) {
                // Inserting at contactList.size() places the user right after the earlier users
                // and before any other rows. For example, rows [u1, u2, title, m1] hold two users,
                // so u3 goes to index 2, giving [u1, u2, u3, title, m1].
                mItems.add(contactList.size(), user);
                contactList.add(user);
            }
        }
        notifyDataSetChanged();
    }

    public void addItems(List<? extends ShowListItem> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setSearchStyle(SearchAction searchStyle) {
        mSearchStyle = searchStyle;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) instanceof SearchTextTitleItem ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (TYPE_TITLE == viewType) {
            TextView titleView = new TextView(mContext);
            // 12dp on the left and right, and half of that, 6dp, above and below.
            int padding = DensityUtils.dip2px(mContext, 12);
            titleView.setPadding(padding, padding / 2, padding, padding / 2);
            titleView.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_color_999));
            view = titleView;
        } else {
            // The style is read when the view is created, so a recycled view keeps the style it
            // was built with.
            view = new SearchListItemView(mContext, mSearchStyle);
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShowListItem item = mItems.get(position);
        if (holder.itemView instanceof SearchListItemView) {
            SearchListItemView itemView = (SearchListItemView) holder.itemView;
            // The select marker is set again on every bind, so it follows mSearchStyle as it is
            // now.
            itemView.setNeedSelectStatus(SearchAction.SELECT == mSearchStyle);
            itemView.setItem(item, mKey);
            // The listener is replaced on each bind so it reports the item now at this position.
            // The listener field is read at tap time, so a listener set later still applies.
            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(itemView, item);
                }
            });
        } else {
            ((TextView) holder.itemView).setText(item.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
