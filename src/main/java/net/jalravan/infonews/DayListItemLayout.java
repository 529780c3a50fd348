package net.jalravan.infonews;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Layout of a day item in a {@link WearableListView}, highlighted while it is in the center.
 */
public class DayListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {

    /**
     * Text sizes in sp as passed to setTextSize; largeSize is not read, the centered state sets 12
     * directly.
     */
    private final int largeSize = 15;
    private final int smallSize = 10;

    /**
     * Alpha applied to all four text views; the icon keeps its own alpha in both states.
     */
    private final float selectedAlpha = 1f;
    private final float dimmedAlpha = 0.5f;

    private TextView temperatureText;
    private TextView dateText;
    private TextView dayWeekText;
    private TextView weatherText;
    private ImageView weatherIcon;

    public DayListItemLayout(Context context) {
        this(context, null);
    }

    public DayListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up here rather than in the constructors because children exist only
        // after inflation finishes; the center callbacks assume these are non-null.
        weatherIcon = (ImageView) findViewById(R.id.daylistimg);
        temperatureText = (TextView) findViewById(R.id.daylisttemp);
        dayWeekText = (TextView) findViewById(R.id.listdayweek);
        dateText = (TextView) findViewById(R.id.listdaydate);
        weatherText = (TextView) findViewById(R.id.daylistweather);
    }

    // Centered item: full opacity and a larger icon
    @Override
    public void onCenterPosition(boolean animate) {
        temperatureText.setAlpha(selectedAlpha);
        dayWeekText.setAlpha(selectedAlpha);
        dateText.setAlpha(selectedAlpha);
        weatherText.setAlpha(selectedAlpha);
        // LayoutParams sizes are raw pixels, so the centered icon is 65x65 px regardless of screen
        // density.
        LayoutParams iconParams = new LayoutParams(65, 65);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        weatherIcon.setLayoutParams(iconParams);
        // The day and the date get back the size they lost when they left the center.
        dayWeekText.setTextSize(12);
        dateText.setTextSize(12);
    }

    // Item away from the center: dimmed, with a smaller icon and text
    @Override
    public void onNonCenterPosition(boolean animate) {
        temperatureText.setAlpha(dimmedAlpha);
        dayWeekText.setAlpha(dimmedAlpha);
        dateText.setAlpha(dimmedAlpha);
        weatherText.setAlpha(dimmedAlpha);
        // Replacing the params (not mutating them) forces a relayout with the 40x40 px icon.
        LayoutParams iconParams = new LayoutParams(40, 40);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        weatherIcon.setLayoutParams(iconParams);
        dayWeekText.setTextSize(smallSize);
        dateText.setTextSize(smallSize);
    }
}
