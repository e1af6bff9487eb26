/*
 * Turns a flat list of tree items into two kinds of row: an item of type Employee gets an
 * EmployeeTreeItemView, and any other item gets an OrganizationTreeItemView that also receives the
 * organisation, the department listener and the hide-me flag. Pick marks show only in multi-pick
 * mode. The setters for the mode and the organisation refresh the list; the single-pick and
 * hide-me setters take effect at the next bind.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnotro.atwork.infrastructure.model.TreeItem;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.contact.component.EmployeeTreeItemView;
import com.selnotro.atwork.modules.contact.component.OrganizationTreeItemView;
import com.selnotro.atwork.modules.group.listener.EmployeesTreeCallback;

import java.util.ArrayList;

/**
 * The rows of an organisation tree as a flat list: departments (OrganizationTreeItemView) and
 * employees (EmployeeTreeItemView), each indented by its depth.
 */
public class OrganizationTreeAdapter extends ArrayAdapter<TreeItem> {

    private boolean mSelectedMode;

    private boolean mSingleSelect;

    private boolean mSuggestiveHideMe;

    private Organization mOrganization;

    private final EmployeesTreeCallback mDeptSelectedListener;

    public OrganizationTreeAdapter(Context context, boolean selectedMode, Organization organization, EmployeesTreeCallback deptSelectedListener) {
        super(context, 0, new ArrayList<>());
        mSelectedMode = selectedMode;
        mOrganization = organization;
        mDeptSelectedListener = deptSelectedListener;
    }

    /** Whether the rows show pick marks. */
    public void setSelectedMode(boolean selectedMode) {
        mSelectedMode = selectedMode;
        notifyDataSetChanged();
    }

    /** A single pick shows no pick marks. */
    public void setSingleSelect(boolean singleSelect) {
        mSingleSelect = singleSelect;
    }

    /** Whether the login user is left out of what a picked department counts. */
    public void setSuggestiveHideMe(boolean suggestiveHideMe) {
        mSuggestiveHideMe = suggestiveHideMe;
    }

    public void setOrganization(Organization organization) {
        mOrganization = organization;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for employees and 0 otherwise, both below the count of 2, so the list recycles
        // each row only into a row of the same kind.
        return TreeItem.ItemType.Employee == getItem(position).getItemType() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeItem item = getItem(position);
        // Marks show only when picking several: selected mode true with single pick true gives
        // false.
        boolean selectMode = mSelectedMode && !mSingleSelect;
        if (TreeItem.ItemType.Employee == item.getItemType()) {
            EmployeeTreeItemView view = convertView instanceof EmployeeTreeItemView
                    ? (EmployeeTreeItemView) convertView : new EmployeeTreeItemView(getContext());
            view.bind(item, selectMode);
            return view;
        }
        OrganizationTreeItemView view = convertView instanceof OrganizationTreeItemView
                ? (OrganizationTreeItemView) convertView : new OrganizationTreeItemView(getContext(), mOrganization);
        // A recycled department row may have been built for an earlier organisation, so the
        // current one and the flags are set again on each bind before the item is bound.
        view.setOrganization(mOrganization);
        view.setDeptSelectedListener(mDeptSelectedListener);
        view.setSuggestiveHideMe(mSuggestiveHideMe);
        view.bind(item, selectMode);
        return view;
    }
}
