/*
 * Schedules a daily wake-up broadcast and, when it arrives, starts WeatherNotificationService
 * under a wake lock. setAlarm registers a repeating RTC_WAKEUP alarm aimed at this receiver.
 * alarmActive looks up that same pending intent (request code 0, same component) without creating
 * it, to tell whether one exists.
 */
package net.jalravan.infonews.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.Calendar;

import net.jalravan.infonews.manager.NotificationManager;

public class AlarmNotificationReciever extends WakefulBroadcastReceiver {

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent serviceIntent = new Intent(context, WeatherNotificationService.class);
        Log.d("Notification", "onReceive");

        // When the app's from-notification flag is off, starts the service with a wake lock that
        // the service's finish releases; when it is on, only clears the flag, so this alarm posts
        // nothing.
        if(!NotificationManager.isFromNotificationEnabled(context))
            startWakefulService(context, serviceIntent);
        else
            NotificationManager.setFromNotification(context, false);
    }

    public void setAlarm(Context context)
    {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmNotificationReciever.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar currentCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 16);
        calendar.set(Calendar.MINUTE, 1);
        calendar.set(Calendar.SECOND, 0);
        // Aims at today's 16:01:00, or at the next day plus 1 ms if that time has passed: at 17:00
        // the first trigger is tomorrow at 16:01, then every INTERVAL_DAY.
        long trigger = calendar.getTimeInMillis() <= currentCalendar.getTimeInMillis() ? calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY + 1 : calendar.getTimeInMillis();
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger, AlarmManager.INTERVAL_DAY, alarmIntent);

    }

    public void cancelAlarm(Context context)
    {
        // Uses only the fields setAlarm stored on this same instance; on a fresh instance both are
        // null and nothing is cancelled.
        if(alarmManager != null)
            alarmManager.cancel(alarmIntent);
        if(alarmIntent != null)
            alarmIntent.cancel();
    }

    public boolean alarmActive(Context context)
    {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmNotificationReciever.class), PendingIntent.FLAG_NO_CREATE) != null;
    }
}
