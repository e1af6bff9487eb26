/*
 * Feeds a RecyclerView with a list of wallet functions, which an optional single header view can
 * precede. Every position is shifted by headerCount(): a set header sits at position 0, and
 * function i sits at i + headerCount(). onCreateViewHolder either wraps the header view itself or
 * inflates a row whose click handler maps the adapter position back to a function index before
 * telling the listener.
 */
package com.selnotro.atwork.modules.wallet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.wallet.model.WalletFunction;

import java.util.List;

/**
 * The wallet home's list: an optional header view, then one row (icon and title) per function.
 * A click reports the function's position in the list, the header not counted.
 */
public class MyWalletFunctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FUNCTION = 1;

    private final Context mContext;

    private final List<WalletFunction> mFunctions;

    private View mHeaderView;

    private OnItemClickListener mOnItemClickListener;

    public MyWalletFunctionAdapter(Context context, List<WalletFunction> functions) {
        mContext = context;
        mFunctions = functions;
    }

    public void addHeaderView(View headerView) {
        mHeaderView = headerView;
        // The item count and the view types change with the header, so the whole list is rebound.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Returns 1 when a header is set, else 0; every mapping between positions and functions
     * subtracts this.
     */
    private int headerCount() {
        return mHeaderView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_FUNCTION;
    }

    @Override
    public int getItemCount() {
        return headerCount() + mFunctions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (TYPE_HEADER == viewType) {
            // The RecyclerView needs its children to carry RecyclerView.LayoutParams; the header
            // gets full width and its own height.
            mHeaderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(mHeaderView) {
            };
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_function, parent, false);
        FunctionViewHolder holder = new FunctionViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is read at click time, since rows move. With a header, adapter position
            // 3 is function 2. A negative result is dropped, such as -2 from NO_POSITION when the
            // row is unbound.
            int position = holder.getAdapterPosition() - headerCount();
            if (mOnItemClickListener != null && position >= 0) {
                mOnItemClickListener.onItemClick(this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FunctionViewHolder) {
            // This uses the same shift as clicks: with a header, position 1 binds function 0.
            WalletFunction function = mFunctions.get(position - headerCount());
            ((FunctionViewHolder) holder).mIcon.setImageResource(function.iconRes);
            ((FunctionViewHolder) holder).mTitle.setText(function.titleRes);
        }
    }

    public interface OnItemClickListener {
        /**
         * position is the index in the list passed to the constructor.
         */
        void onItemClick(MyWalletFunctionAdapter adapter, View view, int position);
    }

    static class FunctionViewHolder extends RecyclerView.ViewHolder {

        final ImageView mIcon;

        final TextView mTitle;

        FunctionViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.iv_wallet_function_icon);
            mTitle = itemView.findViewById(R.id.tv_wallet_function_title);
        }
    }
}
