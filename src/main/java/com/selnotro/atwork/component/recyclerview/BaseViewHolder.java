package com.selnotro.atwork.component.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The holder of one row of a BaseQuickAdapter; subclasses look up their row's views.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /** How many header rows come before the adapter's items. */
    int mHeaderCount;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** The position of the row's item in the adapter's list (header rows not counted). */
    public int getRealPosition() {
        // A row no longer in the adapter gives NO_POSITION minus the headers, e.g. -3 with 2
        // headers.
        return getAdapterPosition() - mHeaderCount;
    }
}
