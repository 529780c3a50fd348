/*
 * Follows the daily weather notification. Building InfonewsActivity sets one repeating alarm aimed
 * at AlarmNotificationReciever. Its onReceive starts WeatherNotificationService under a wake lock,
 * and the service posts tomorrow's forecast and stops. Before each test, setUp starts the
 * StandInServer, creates the app and sets the location; tearDown stops the server afterwards.
 * fireAlarm delivers an alarm intent by hand, and waitForNotification polls until any notification
 * is posted. Further tests cover a service with no last known location and a launch from the
 * notification.
 */
package net.jalravan.infonews.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPowerManager;

import net.jalravan.infonews.TestApp;
import net.jalravan.infonews.TestLocation;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.standin.StandInServer;

/**
 * The alarm the app sets runs the receiver, whose service posts tomorrow's forecast.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherNotificationTest {

    /**
     * The test application, used for the receiver, the services and every system-service lookup.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startStandIn();
        TestApp.create(app);
        TestLocation.set(48.86, 2.35);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Delivers the alarm's intent to the receiver; returns the service intent it started, if any. */
    private Intent fireAlarm(Intent alarmIntent) {
        // onReceive is called directly instead of waiting for the alarm. getNextStartedService
        // then gives the service intent it started, or null if none was started.
        new AlarmNotificationReciever().onReceive(app, alarmIntent);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void dailyAlarmPostsTomorrowsForecast() throws Exception {
        InfonewsActivity activity = Robolectric.buildActivity(InfonewsActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm, repeating every day.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent alarmIntent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmNotificationReciever.class.getName(), alarmIntent.getComponent().getClassName());

        Intent serviceIntent = fireAlarm(alarmIntent);
        assertEquals(WeatherNotificationService.class.getName(), serviceIntent.getComponent().getClassName());
        // The receiver is still holding the wake lock after starting the service.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // startCommand(0, 1) passes flags 0 and start id 1.
        WeatherNotificationService service = Robolectric.buildService(WeatherNotificationService.class, serviceIntent).create().startCommand(0, 1).get();
        NotificationManager notifications = waitForNotification();
        // done: the service ends and the receiver's wake lock is let go
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Once the notification is posted, the service has stopped itself and the lock is no
        // longer held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // the stand-in's Paris: base 15 °C, tomorrow max 15 + 3, min 15 - 4
        Notification notification = shadowOf(notifications).getNotification(WeatherNotificationService.NOTIFICATION_ID);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        String date = new SimpleDateFormat("d/MM/yyyy", Locale.US).format(tomorrow.getTime());
        assertEquals("Weather forecast: " + date, shadowOf(notification).getContentTitle());
        assertEquals("scattered clouds Max : 18.0°C / Min : 11.0°C", shadowOf(notification).getContentText());
        // A tap opens InfonewsActivity with fromNotification set to true, the extra that
        // openingFromTheNotificationSkipsTheNextRunOnce relies on.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(InfonewsActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));
        activity.finish();
    }

    @Test
    public void withNoLastLocationTheFirstUpdateBringsTheForecast() throws Exception {
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // A null last GPS location, so the service has no stored fix to use.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Robolectric.buildService(WeatherNotificationService.class).create().startCommand(0, 1);
        // Idling lets the service start before the fix is posted.
        shadowOf(Looper.getMainLooper()).idle();
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.86);
        paris.setLongitude(2.35);
        // The simulated fix is what lets the forecast request run; waitForNotification fails if
        // nothing is posted within its limit.
        locations.simulateLocation(paris);
        waitForNotification();
    }

    private NotificationManager waitForNotification() throws Exception {
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestApp.waitFor(new TestApp.Condition() {
            public boolean met() {
                // Any posted notification ends the wait, with a limit of 20000.
                return shadowOf(notifications).size() > 0;
            }
        }, 20000);
        return notifications;
    }

    @Test
    public void openingFromTheNotificationSkipsTheNextRunOnce() {
        Intent fromNotification = new Intent(app, InfonewsActivity.class).putExtra("fromNotification", true);
        // After a launch from the notification, the first alarm starts no service (null) and the
        // second starts one again, so the skip lasts for one run only.
        Robolectric.buildActivity(InfonewsActivity.class, fromNotification).setup();
        Intent alarmIntent = new Intent(app, AlarmNotificationReciever.class);

        assertNull(fireAlarm(alarmIntent));
        assertNotNull(fireAlarm(alarmIntent));
    }
}
