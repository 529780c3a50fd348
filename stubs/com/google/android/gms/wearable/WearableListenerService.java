// Stand-in for Google Play services' wearable API (com.google.android.gms.wearable): not served,
// and the real one needs the Play services app and a watch. Here the phone side (the app's
// WearableListenerService) and the watch side (WearActivity) run in one process. The phone's
// listener service: messages sent to the phone reach the running one on the main looper; while
// none runs they wait, and the app's declared one is started.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class WearableListenerService extends Service {

    private static WearableListenerService running;
    private static final List<MessageEvent> waiting = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (waiting) {
            running = this;
            for (MessageEvent event : waiting) {
                post(this, event);
            }
            waiting.clear();
        }
    }

    @Override
    public void onDestroy() {
        synchronized (waiting) {
            if (running == this)
                running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    static void deliver(Context context, MessageEvent event) {
        synchronized (waiting) {
            if (running != null) {
                post(running, event);
                return;
            }
            waiting.add(event);
        }
        ServiceInfo[] services;
        try {
            services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (ServiceInfo service : services) {
            try {
                if (WearableListenerService.class.isAssignableFrom(Class.forName(service.name)))
                    context.startService(new Intent().setClassName(context, service.name));
            } catch (ClassNotFoundException e) {
                // declared by a library left out of the build: not the listener
            }
        }
    }

    // Posted after the service's own onCreate, which builds what onMessageReceived uses
    private static void post(final WearableListenerService service, final MessageEvent event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onMessageReceived(event);
            }
        });
    }
}
