/*
 * Pager adapter that returns fragments from a list the caller supplies, by position, with one page
 * per list entry.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DropboxPagerAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments=new ArrayList<Fragment>();

    public DropboxPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // the given list replaces the default one and is used as is, so later changes to it change
        // the pages
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
