// Stand-in for android.support.wearable.view.DotsPageIndicator of the Wear UI support library
// (not served): one dot per column of the pager's current row, the current one filled white.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class DotsPageIndicator extends View {

    private GridViewPager pager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotsPageIndicator(Context context) {
        this(context, null);
    }

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPager(GridViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(new GridViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int row, int column) {
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null)
            return;
        Point current = pager.getCurrentItem();
        int count = pager.getAdapter().getColumnCount(current.y);
        // The dot size and colors are fixed in this stub (radius a quarter of the view's height,
        // white and gray), while the library's indicator takes them from attributes and setters
        // such as setDotRadius and setDotColor.
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int column = 0; column < count; column++) {
            paint.setColor(column == current.x ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + column * step, getHeight() / 2f, radius, paint);
        }
    }
}
