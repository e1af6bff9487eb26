package com.selnotro.atwork.component.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The holder of one row of a BaseQuickAdapter; subclasses look up their row's views.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
