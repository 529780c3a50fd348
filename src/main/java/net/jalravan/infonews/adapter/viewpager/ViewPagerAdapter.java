/*
 * Serves an existing list of fragments to a ViewPager. The page count is the list size and each
 * tab title comes from the fragment's getName().
 */
package net.jalravan.infonews.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.jalravan.infonews.fragment.ListRecyclerNewsFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<ListRecyclerNewsFragment> fragments;


    public ViewPagerAdapter(FragmentManager fm, ArrayList<ListRecyclerNewsFragment> fragments) {
        super(fm);

        this.fragments = fragments;
    }


    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance for that index rather than building a new one.
        return fragments.get(position);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getName();
    }


    @Override
    public int getCount() {
        return fragments.size();
    }
}
