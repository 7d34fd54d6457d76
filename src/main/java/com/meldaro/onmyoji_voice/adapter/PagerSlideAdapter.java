/*
 * Supplies a fixed list of fragments to a ViewPager, one per page. The page count comes from the
 * fragment list, and each title is read from the titles list at the same index.
 */
package com.meldaro.onmyoji_voice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meldaro.onmyoji_voice.fragment.BaseFragment;

import java.util.List;

public class PagerSlideAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments; // 每页对应的Fragment
    private List<String> titles; // 每页的标题

    /**
     * Both lists are kept by reference; titles needs at least as many entries as fragments, or
     * getPageTitle throws for the extra pages.
     */
    public PagerSlideAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return titles.get(position);
    }
}
