// Stand-in for android.support.wearable.view.WearableListView of the Wear UI support library (not
// served): a vertical RecyclerView that tells its rows whether they are the one nearest its
// center.
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class WearableListView extends RecyclerView {

    /** A row view that changes with its distance from the list's center. */
    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    // Last state told to each row, so a row hears only of changes (its callbacks relayout it)
    private final Map<View, Boolean> centered = new WeakHashMap<>();

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        notifyCenter();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        notifyCenter();
    }

    private void notifyCenter() {
        int center = getHeight() / 2;
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - center);
            if (distance < nearestDistance) {
                nearest = child;
                nearestDistance = distance;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Boolean isCenter = child == nearest;
            if (child instanceof OnCenterProximityListener && !isCenter.equals(centered.put(child, isCenter))) {
                // Always reports animate as false, and the list never snaps a row to its center as
                // the library list does.
                if (isCenter)
                    ((OnCenterProximityListener) child).onCenterPosition(false);
                else
                    ((OnCenterProximityListener) child).onNonCenterPosition(false);
            }
        }
    }
}
