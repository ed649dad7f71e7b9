/*
 * Supplies the fragments and tab titles for a ViewPager. getItem returns a new Tab1 for position 0
 * and a new Tab2 for every other position. getCount reports the number passed in, so titles needs
 * at least that many entries or getPageTitle throws ArrayIndexOutOfBoundsException.
 */
package com.bellavo.calculadorauf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence Titles[];
    int NumbOfTabs;
    public ViewPagerAdapter(FragmentManager fm,CharSequence titles[], int numbOfTabs) {
        super(fm);

        Titles = titles;
        NumbOfTabs = numbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh instance is built on each call; the state-saving pager base class calls this
        // whenever it needs a page it has not kept.
        return position == 0 ? new Tab1() : new Tab2();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
