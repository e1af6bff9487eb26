package com.selnotro.atwork.modules.contact.component;

import com.selnotro.atwork.infrastructure.model.TreeItem;

/**
 * <p>Title:BindableItem</p>
 * <p>Description:可绑定树的树Item</p>
 *
 */
public interface BindableItem {

    /**
     * 绑定数据
     * @param treeNode 绑定数据
     * @param selectedMode 是否处于选择状态
     */
    void bind(TreeItem treeNode, boolean selectedMode);
}
