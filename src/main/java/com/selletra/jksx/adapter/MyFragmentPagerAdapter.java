/*
 * Serves a pager one page per fragment in the held list. FragmentPagerAdapter calls getItem only
 * for positions that have no fragment attached yet.
 */
package com.selletra.jksx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器，第i页就是列表中的第i个Fragment
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentsList;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragmentsList = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager can be built before its fragments exist.
        return fragmentsList == null ? 0 : fragmentsList.size();
    }
}
