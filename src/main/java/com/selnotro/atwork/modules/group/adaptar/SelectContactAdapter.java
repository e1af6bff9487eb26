/*
 * Shows chosen contacts as SelectContactHeadItemView entries through an ArrayAdapter. The remove
 * listener given to the constructor is attached to every row, so a remove action from any entry
 * reaches the same callback.
 */
package com.selnotro.atwork.modules.group.adaptar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.group.component.SelectContactHeadItemView;

public class SelectContactAdapter extends ArrayAdapter<ShowListItem> {
    private Context context;
    private SelectContactHeadItemView.RemoveContactListener removeContactListener;

    public SelectContactAdapter(Context context, SelectContactHeadItemView.RemoveContactListener removeContactListener) {
        // Resource id 0 is passed because getView builds its rows itself and never uses
        // ArrayAdapter's default inflation.
        super(context, 0);
        this.context = context;
        this.removeContactListener = removeContactListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShowListItem item = getItem(position);
        SelectContactHeadItemView headItemView;

        if (convertView == null) {
            headItemView = new SelectContactHeadItemView(context);
        } else {
            headItemView = (SelectContactHeadItemView) convertView;
        }

        // Set on every bind, recycled rows included, before bindContact fills the row with this
        // position's item.
        headItemView.setRemoveContactListener(removeContactListener);
        headItemView.bindContact(item);
        return headItemView;
    }
}
