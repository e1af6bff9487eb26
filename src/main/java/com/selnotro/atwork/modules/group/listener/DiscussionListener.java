/*
 * Callbacks for ShowListItem entries being added, removed or selected, one at a time or in batches
 * of any ShowListItem subtype.
 */
package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.List;

public interface DiscussionListener {
    void onItemsRemoved(List<? extends ShowListItem> employees);

    void onItemsAdded(List<? extends ShowListItem> employees);

    void onItemSelected(ShowListItem employee);

    void onItemRemoved(ShowListItem employee);
}
