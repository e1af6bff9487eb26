package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * Told that an item was picked or unpicked (its isSelect() says which).
 */
public interface ItemSelectListener {
    /**
     * One callback serves both directions; callers branch on the item's state.
     */
    void onItemSelectChanged(ShowListItem item);
}
