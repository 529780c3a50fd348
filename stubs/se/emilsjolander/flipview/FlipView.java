// Stand-in for FlipView (se.emilsjolander.flipview), which no registry serves. Shows one page of
// its adapter at a time and flips to another page at once, without the flip animation.
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {

    private ListAdapter adapter;
    private int currentPage;
    private View pageView;
    private int pageViewType;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage();
        }

        @Override
        public void onInvalidated() {
            showPage();
        }
    };

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        currentPage = 0;
        pageView = null;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        showPage();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Shows the page at that index; an index outside the pages is ignored.
     */
    public void smoothFlipTo(int page) {
        // An index outside the pages returns quietly here, while the library's FlipView throws
        // IllegalArgumentException for a page that does not exist.
        if (page < 0 || page >= getPageCount()) {
            return;
        }
        currentPage = page;
        showPage();
    }

    /**
     * The real view hints at the next page with a short animation; nothing to show here.
     */
    public void peakNext(boolean once) {
    }

    /**
     * Builds the current page again from the adapter, keeping the page index when it still
     * exists, and reuses the previous page's view when its type matches.
     */
    private void showPage() {
        int count = getPageCount();
        if (currentPage >= count) {
            currentPage = count == 0 ? 0 : count - 1;
        }
        removeAllViews();
        if (count == 0) {
            return;
        }
        int viewType = adapter.getItemViewType(currentPage);
        View convertView = pageView != null && viewType == pageViewType ? pageView : null;
        pageView = adapter.getView(currentPage, convertView, this);
        pageViewType = viewType;
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
