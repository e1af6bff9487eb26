package com.selnotro.atwork.component.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, each bound to a row of one layout. The row's
 * holder is the adapter's holder type K, made with its (View) constructor.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private final int mLayoutResId;

    private List<T> mData;

    /** The list's context, set when a row is made. */
    protected Context mContext;

    /**
     * Header types count down from here: header 0 is -1, header 2 is -3; items are type 0.
     */
    private static final int TYPE_HEADER = -1;

    /** The views shown above the items, first to last. */
    private final List<View> mHeaders = new ArrayList<>();

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        // Null becomes an empty list; a given list is kept as it is.
        mData = data == null ? new ArrayList<>() : data;
    }

    /** For an adapter that makes its rows itself (onCreateDefViewHolder). */
    public BaseQuickAdapter(List<T> data) {
        // Layout 0 cannot be inflated, so such a subclass must override onCreateDefViewHolder.
        this(0, data);
    }

    /** Hears a tap on an item's row. */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    /** Binds the item to its row. */
    protected abstract void convert(K helper, T item);

    /** Shows this list in place of the current one. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    /** Shows the view above the items, after the headers added before, across the list's width. */
    public void addHeaderView(View header) {
        // Replaces any layout params the header had.
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaders.add(header);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each header has its own type, so each is made from its own view.
        return position < mHeaders.size() ? TYPE_HEADER - position : 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        // Null until the first row is made.
        mContext = parent.getContext();
        // A type at or below -1 is a header: -3 maps back to mHeaders.get(2).
        K holder = viewType <= TYPE_HEADER ? createHolder(mHeaders.get(TYPE_HEADER - viewType)) : onCreateDefViewHolder(parent, viewType);
        // Set here and on each bind, so getRealPosition stays right after headers are added.
        holder.mHeaderCount = mHeaders.size();
        return holder;
    }

    /** A new row's holder: the layout inflated, in the holder type K. */
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        return createHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        holder.mHeaderCount = mHeaders.size();
        // Header rows are shown as they are; only items go to convert.
        if (position >= mHeaders.size()) {
            convert(holder, mData.get(position - mHeaders.size()));
            if (mItemClickListener != null) {
                // The position is read at the tap, not at bind, so it still fits after rows move.
                holder.itemView.setOnClickListener(v -> mItemClickListener.onItemClick(holder.getRealPosition()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mData.size();
    }

    /** The holder of the adapter's holder type (its second type argument) for the row. */
    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        // Only the direct superclass is read; when it is not parameterized, or its second argument
        // is not a class, a plain BaseViewHolder is made.
        Type type = getClass().getGenericSuperclass();
        Class<?> holderClass = BaseViewHolder.class;
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[1];
            if (arg instanceof Class) {
                holderClass = (Class<?>) arg;
            }
        }
        try {
            // K needs a public (View) constructor, as getConstructor finds public ones only.
            return (K) holderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No (View) constructor in " + holderClass, e);
        }
    }
}
