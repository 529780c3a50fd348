/*
 * Builds each ViewPager page on demand from the feeds and title at the same index. The base class
 * keeps the live fragments so they can be looked up by position. The page count comes from the
 * fragments list, so feedsPerPage and titles need at least that many entries.
 */
package net.jalravan.infonews.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import net.jalravan.infonews.fragment.ListRecyclerNewsFragment;
import net.jalravan.infonews.model.Feed;

public class ViewPagerAdapterSmart extends SmartFragmentStatePagerAdapter {

    private final ArrayList<ArrayList<Feed>> feedsPerPage;
    private final ArrayList<String> titles;
    private final ArrayList<ListRecyclerNewsFragment> fragments;


    public ViewPagerAdapterSmart(FragmentManager fm, ArrayList<ListRecyclerNewsFragment> fragments, ArrayList<ArrayList<Feed>> feedsPerPage, ArrayList<String> titles) {
        super(fm);

        this.fragments = fragments;
        this.feedsPerPage = feedsPerPage;
        this.titles = titles;
    }


    @Override
    public Fragment getItem(int position) {
        // A new fragment is made on each call, from that index's feed list and title.
        return ListRecyclerNewsFragment.newInstance(feedsPerPage.get(position), titles.get(position), 0, 0);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }


    @Override
    public int getCount() {
        // Only the size of fragments is used; its elements are never handed out.
        return fragments.size();
    }
}
