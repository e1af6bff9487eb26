/*
 * Builds ViewPager pages from a list of employee records, one PersonInfoPagerView per record
 * filled with the record and its properties from EmployeePropertyHelper, plus a tab view per page
 * that shows the same title as the page.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.modules.contact.component.PersonInfoPagerView;
import com.selnotro.atwork.utils.EmployeePropertyHelper;

import java.util.List;

/**
 * One page per employee record of a profile (PersonInfoPagerView), titled with the record's
 * organisation. Page n carries the tag EmployeeViewPager.TAG + n.
 */
public class EmployeePagerAdapter extends PagerAdapter {

    private final Fragment mFragment;

    private final List<Employee> mEmployees;

    public EmployeePagerAdapter(Fragment fragment, List<Employee> employees) {
        mFragment = fragment;
        // The list is kept by reference, so changes the caller makes to it show up after
        // notifyDataSetChanged.
        mEmployees = employees;
    }

    @Override
    public int getCount() {
        return mEmployees.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Employee employee = mEmployees.get(position);
        // The container's context is cast to Activity, so the pager must sit directly in an
        // activity's view tree rather than under a wrapped context.
        PersonInfoPagerView page = new PersonInfoPagerView((Activity) container.getContext(), mFragment);
        page.setData(employee, EmployeePropertyHelper.getProperties(employee));
        page.setTag(EmployeeViewPager.TAG + position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key object, as returned by instantiateItem.
        return view == object;
    }

    /** Pages are built anew when the records change. */
    @Override
    public int getItemPosition(Object object) {
        // With POSITION_NONE, notifyDataSetChanged destroys every page and instantiates it again,
        // so tags and data follow the new list order.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mEmployees.get(position).mOrgName;
    }

    /** The tab of a page: the organisation's name. */
    public View getTabView(Context context, int position) {
        // Inflated with no parent, so the caller attaches the view, and the root's layout params
        // from XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_personal_info_tab, null);
        TextView textView = view.findViewById(R.id.tv_custom);
        textView.setText(getPageTitle(position));
        return view;
    }
}
