package com.selnotro.atwork.modules.aboutme.adapter;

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
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.List;

/**
 * The my account screen's employee pages: one per record, showing its organisation, department and
 * position, with the organisation's name as the tab. The list is the host's own, read at each
 * change; a change rebuilds every page.
 */
public class MyAccountPagerAdapter extends PagerAdapter {

    private final Fragment mFragment;

    /**
     * The host's list, not a copy. The host must call notifyDataSetChanged after changing it.
     */
    private final List<Employee> mEmployees;

    /** The user is the one whose records these are; the pages show only the records. */
    public MyAccountPagerAdapter(Fragment fragment, User user, List<Employee> employees) {
        mFragment = fragment;
        mEmployees = employees;
    }

    @Override
    public int getCount() {
        return mEmployees.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mEmployees.get(position).mOrgName;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Employee employee = mEmployees.get(position);
        // Inflated without attaching, then added by hand below, as instantiateItem requires.
        View page = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.item_my_account_employee, container, false);
        // Tagged by position, e.g. TAG followed by 2 for the third page, so the page can be found
        // by tag.
        page.setTag(EmployeeViewPager.TAG + position);
        ((TextView) page.findViewById(R.id.tv_employee_org)).setText(employee.mOrgName);
        ((TextView) page.findViewById(R.id.tv_employee_org_detail)).setText(employee.mOrgDetail);
        ((TextView) page.findViewById(R.id.tv_employee_department)).setText(employee.mDepartment);
        ((TextView) page.findViewById(R.id.tv_employee_position)).setText(employee.mPosition);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself serves as the key.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on each change, so edited
        // records always show.
        return POSITION_NONE;
    }

    /** The tab's view: the organisation's name in tv_custom. */
    public View getTabView(Context context, int position) {
        // No parent, so the root's layout params are dropped and the tab container decides the
        // size.
        View tab = LayoutInflater.from(context).inflate(R.layout.tab_my_account_employee, null);
        ((TextView) tab.findViewById(R.id.tv_custom)).setText(getPageTitle(position));
        return tab;
    }
}
