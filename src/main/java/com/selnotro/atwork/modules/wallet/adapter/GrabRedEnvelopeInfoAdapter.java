/*
 * Positions are shifted by the optional header: position 0 is the header when one is set, and each
 * later position maps back to a record by subtracting headerCount. Rows show the record's name and
 * its share formatted with the coin name. The best-luck mark is shown only after setDiscussionName
 * is given a non-null name, and it goes on every row whose share equals the largest.
 */
package com.selnotro.atwork.modules.wallet.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.wallet.GrabbedRecord;
import com.selnotro.atwork.modules.wallet.redenvelope2.RedEnvelopeHelper;

import java.util.List;

/**
 * A red envelope's detail list: the header view, then one row per grab (who, how much). In a
 * discussion's envelope the largest share is marked as the best luck.
 */
public class GrabRedEnvelopeInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_RECORD = 1;

    /**
     * Kept as given, not copied: changes the caller makes to this list show after a notify call.
     */
    private final List<GrabbedRecord> mRecords;

    private View mHeaderView;

    private String mDiscussionName;

    public GrabRedEnvelopeInfoAdapter(List<GrabbedRecord> records) {
        mRecords = records;
    }

    public void addHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    /** The discussion the envelope went to: its best luck is marked. */
    public void setDiscussionName(String discussionName) {
        mDiscussionName = discussionName;
        notifyDataSetChanged();
    }

    /**
     * 0 or 1; every position and the item count are offset by it.
     */
    private int headerCount() {
        return mHeaderView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_RECORD;
    }

    @Override
    public int getItemCount() {
        return headerCount() + mRecords.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the one view passed to addHeaderView, so only one header holder
        // can exist at a time.
        View view = mHeaderView;
        if (TYPE_HEADER == viewType) {
            mHeaderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grabbed_red_envelope, parent, false);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (TYPE_HEADER == getItemViewType(position)) {
            return;
        }
        // With a header, position 1 maps to record 0; without one, position 0 does.
        GrabbedRecord record = mRecords.get(position - headerCount());
        // The largest share is found again for each bound row: shares 120, 300 and 300 give 300.
        // The scan starts at 0, so if all shares are 0, most is 0.
        long most = 0;
        for (GrabbedRecord each : mRecords) {
            most = Math.max(most, each.grabbedMoney);
        }
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(record.name);
        ((TextView) holder.itemView.findViewById(R.id.tv_money)).setText(RedEnvelopeHelper.formatMoney(record.grabbedMoney) + " " + RedEnvelopeHelper.getCoinName());
        // Ties are all marked: with shares 120, 300 and 300 both 300 rows show best luck, and if
        // every share is 0, every row does.
        holder.itemView.findViewById(R.id.tv_best_luck).setVisibility(null != mDiscussionName && most == record.grabbedMoney ? View.VISIBLE : View.GONE);
    }
}
