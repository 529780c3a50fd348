// Stand-in for android.support.wearable.view.GridViewPager of the Wear UI support library (not
// served): shows one page of its adapter at a time; a fling moves one column (sideways) or one
// row (up and down).
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {

    /**
     * Only onPageSelected here; the library interface also has the scroll callbacks.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int row, int column);
    }

    private GridPagerAdapter adapter;
    private Object[][] items;
    private final Point current = new Point();
    private OnPageChangeListener listener;
    private final GestureDetector flingDetector;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY))
                    setCurrentItem(current.y, current.x + (velocityX < 0 ? 1 : -1));
                else
                    setCurrentItem(current.y + (velocityY < 0 ? 1 : -1), 0);
                return true;
            }
        });
    }

    public void setAdapter(GridPagerAdapter newAdapter) {
        // The pages of the previous adapter go away with it
        if (adapter != null) {
            for (int row = 0; row < items.length; row++)
                for (int column = 0; column < items[row].length; column++)
                    adapter.destroyItem(this, row, column, items[row][column]);
            adapter.finishUpdate(this);
        }
        adapter = newAdapter;
        items = new Object[adapter.getRowCount()][];
        for (int row = 0; row < items.length; row++) {
            items[row] = new Object[adapter.getColumnCount(row)];
            for (int column = 0; column < items[row].length; column++)
                items[row][column] = adapter.instantiateItem(this, row, column);
        }
        adapter.finishUpdate(this);
        setCurrentItem(0, 0);
    }

    public GridPagerAdapter getAdapter() {
        return adapter;
    }

    public Point getCurrentItem() {
        return current;
    }

    /** Shows the page at row, column; a position outside the adapter is ignored. */
    public void setCurrentItem(int row, int column) {
        if (row < 0 || row >= items.length || column < 0 || column >= items[row].length)
            return;
        current.set(column, row);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Pages switch at once by visibility, without the scroll animation of the library
            // pager.
            child.setVisibility(adapter.isViewFromObject(child, items[row][column]) ? VISIBLE : GONE);
        }
        if (listener != null)
            listener.onPageSelected(row, column);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Pages are shown one at a time, so there is no gap between them to size. */
    public void setPageMargins(int rowMargin, int columnMargin) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The pages see every touch too; flings across them still change the page
        flingDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }
}
