/*
 * Each test starts a fresh StandInServer, sets up the device location state it needs, then runs
 * the phone's WearListenerService and the watch's WearActivity side by side and reads the watch's
 * views. start() creates the service before the activity. The permission test instead builds the
 * watch first and starts the phone with the intent the watch sent. waitFor and waitForToast poll
 * the main looper for up to 500 rounds of 20 ms, about 10 s, so replies posted from other threads
 * get delivered. tearDown ends both controllers without null checks, so every test must assign
 * phone and watch.
 */
package net.jalravan.infonews.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;


import net.jalravan.infonews.R;
import net.jalravan.infonews.TestLocation;
import net.jalravan.infonews.standin.StandInServer;
import net.jalravan.infonews.wearservice.WearListenerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch (WearActivity) and the phone (WearListenerService) in one process, the phone asking
 * the stand-in server for the weather at Paris (stubs/standin/places.txt: 15.0°C, 03d).
 */
@RunWith(RobolectricTestRunner.class)
public class WearActivityTest {


    private StandInServer standIn;
    private Application context;
    private ShadowLocationManager locationManager;
    private ServiceController<WearListenerService> phone;
    private ActivityController<WearActivity> watch;

    @Before
    public void setUp() throws Exception {
        // A new server per test, unlike the class-wide one in InfonewsActivityTest.
        standIn = StandInServer.start(0);
        standIn.useAsProxy();
        context = RuntimeEnvironment.getApplication();
        // The shadow is kept so tests can switch location off and count registered location
        // listeners.
        locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void tearDown() {
        // Acts on whichever watch is current; in the first test that is the recreated one.
        watch.pause().stop().destroy();
        phone.destroy();
        standIn.stop();
    }

    private void start() {
        // The phone is created and started first, so its service is already running by the time
        // the watch is built.
        phone = Robolectric.buildService(WearListenerService.class).create().startCommand(0, 0);
        watch = Robolectric.buildActivity(WearActivity.class).setup();
    }

    private static boolean waitFor(View view, int visibility) throws InterruptedException {
        // The condition is tested before each sleep, so a view that already matches returns at
        // once; after 500 rounds the result is false and the caller's assert fails.
        for (int i = 0; i < 500 && view.getVisibility() != visibility; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getVisibility() == visibility;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    @Config(shadows = TestLocation.ParisGeocoder.class)
    public void watchShowsThePhonesWeather() throws Exception {
        // Set before start(), so the location already exists when the service is created.
        TestLocation.set(48.86, 2.35);
        start();

        GridViewPager pager = (GridViewPager) watch.get().findViewById(R.id.pager);
        // The pager becoming visible is the sign the reply arrived, and the progress view must be
        // gone by then.
        assertTrue(waitFor(pager, View.VISIBLE));
        assertEquals(View.GONE, watch.get().findViewById(R.id.progress).getVisibility());
        // Three pages: current weather, days and hours, as children 0, 1 and 2.
        assertEquals(3, pager.getChildCount());

        View current = pager.getChildAt(0);
        assertEquals(View.VISIBLE, current.getVisibility());
        // Locality and country from ParisGeocoder, joined with a comma.
        assertEquals("Paris, France", text(current, R.id.current_location));
        assertEquals("15.0°C", text(current, R.id.current_temp));
        assertEquals("scattered clouds", text(current, R.id.current_weather));

        // GridViewPager takes the row, then the column: row 0, column 1 is the days page.
        pager.setCurrentItem(0, 1);
        RecyclerView days = (RecyclerView) pager.getChildAt(1);
        assertEquals(View.VISIBLE, days.getVisibility());
        // Runs the adapter and layout work that the page change posted, before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, days.getAdapter().getItemCount());
        View today = days.getChildAt(0);
        assertEquals("17.0/12.0°C", text(today, R.id.daylisttemp));
        assertEquals("scattered clouds", text(today, R.id.daylistweather));

        pager.setCurrentItem(0, 2);
        RecyclerView hours = (RecyclerView) pager.getChildAt(2);
        shadowOf(Looper.getMainLooper()).idle();
        // 9 entries asked for, the first left out
        assertEquals(8, hours.getAdapter().getItemCount());
        assertEquals("15.0°C", text(hours.getChildAt(0), R.id.hourlisttemp));

        // A recreated watch gets its pages back from the state saved (parceled) on stop
        Bundle saved = new Bundle();
        // The state is saved after pause and before stop. The bundle is then written to a Parcel
        // and read back, so only what survives parceling is restored.
        watch.pause().saveInstanceState(saved).stop().destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // Rewinds the parcel; without this, readBundle would start at the end of the written data.
        parcel.setDataPosition(0);
        watch = Robolectric.buildActivity(WearActivity.class).setup(parcel.readBundle(getClass().getClassLoader()));
        pager = (GridViewPager) watch.get().findViewById(R.id.pager);
        // Checked before the looper runs again, so the 15 days come from the saved state and not
        // from a new reply.
        assertEquals(15, ((RecyclerView) pager.findViewById(R.id.wear_list)).getAdapter().getItemCount());
        // and asks the phone again
        assertTrue(waitFor(pager, View.VISIBLE));

        // Paused and resumed without a stop (a dialog over it), it asks again
        pager.setVisibility(View.GONE);
        // The pager was hidden just before, so the wait below passes only once a fresh reply shows
        // it again.
        watch.pause().resume();
        assertTrue(waitFor(pager, View.VISIBLE));
    }

    @Test
    public void phoneWithNoGeocoderAnswersAndStopsItsLocationUpdatesWhenDestroyed() throws Exception {
        // With Geocoder.isPresent returning false, the phone must still send the weather.
        ShadowGeocoder.setIsPresent(false);
        TestLocation.set(48.86, 2.35);
        start();

        GridViewPager pager = (GridViewPager) watch.get().findViewById(R.id.pager);
        assertTrue(waitFor(pager, View.VISIBLE));
        assertEquals("15.0°C", text(pager.getChildAt(0), R.id.current_temp));

        // One listener while the service lives, none after it is destroyed.
        assertEquals(1, locationManager.getLocationUpdateListeners().size());
        phone.destroy();
        assertEquals(0, locationManager.getLocationUpdateListeners().size());
    }

    @Test
    public void watchGetsTheWeatherWithNoAddressAndCenteredDaysKeepTheirSize() throws Exception {
        // Robolectric's own geocoder finds no address
        TestLocation.set(48.86, 2.35);
        start();

        GridViewPager pager = (GridViewPager) watch.get().findViewById(R.id.pager);
        assertTrue(waitFor(pager, View.VISIBLE));
        View current = pager.getChildAt(0);
        // With no address, the location text is empty while the weather still comes through.
        assertEquals("", text(current, R.id.current_location));
        assertEquals("15.0°C", text(current, R.id.current_temp));

        pager.setCurrentItem(0, 1);
        RecyclerView days = (RecyclerView) pager.getChildAt(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, days.getAdapter().getItemCount());
        // One row down and back: the centered row has left the center and come back
        int row = days.getChildAt(0).getHeight();
        days.scrollBy(0, row);
        days.scrollBy(0, -row);
        for (int i = 0; i < days.getChildCount(); i++) {
            View day = days.getChildAt(i);
            // A delta of 0 requires equal text sizes for the weekday and the date in every visible
            // row.
            assertEquals(((TextView) day.findViewById(R.id.listdayweek)).getTextSize(),
                    ((TextView) day.findViewById(R.id.listdaydate)).getTextSize(), 0);
        }
    }

    private static String waitForToast() throws InterruptedException {
        // Null until a toast has been shown; the method returns null if none comes within about 10
        // s.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void watchShowsLocationErrorWhenPhoneLocationIsOff() throws Exception {
        // With location off, the watch gets no weather, so the progress view stays visible.
        locationManager.setLocationEnabled(false);
        start();

        assertEquals(context.getString(R.string.error_message_location), waitForToast());
        assertEquals(View.VISIBLE, watch.get().findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void watchShowsPermissionErrorWhenPhoneLacksIt() throws Exception {
        // GPS is on, but TestLocation.set is not called, so no location permission is granted.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The watch first: its request waits while the phone's service is started for it
        watch = Robolectric.buildActivity(WearActivity.class).setup();
        Intent started = null;
        // Waits up to about 10 s for the service intent the watch sent; shadowOf(context) reads it
        // from the application.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(context).getNextStartedService();
        }
        phone = Robolectric.buildService(WearListenerService.class, started).create().startCommand(0, 0);

        assertEquals(context.getString(R.string.error_message_permission_location), waitForToast());
    }
}
