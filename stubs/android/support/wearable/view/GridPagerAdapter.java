// Stand-in for android.support.wearable.view.GridPagerAdapter of the Wear UI support library
// (not served): the pages of a GridViewPager, by row and column.
package android.support.wearable.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * No notifyDataSetChanged here, unlike the library class.
 */
public abstract class GridPagerAdapter {

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    /** Creates the page at row, column inside the container and returns its key object. */
    public abstract Object instantiateItem(ViewGroup container, int row, int column);

    public abstract void destroyItem(ViewGroup container, int row, int column, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /** Called once the pages asked for have been instantiated or destroyed. */
    public void finishUpdate(ViewGroup container) {
    }
}
