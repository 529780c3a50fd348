// Stand-in for Google Play services' wearable API (com.google.android.gms.wearable): not served,
// and the real one needs the Play services app and a watch. Here the phone side (the app's
// WearableListenerService) and the watch side (WearActivity) run in one process. A
// written item reaches the data listeners of every node on the main looper.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    private final List<DataListener> listeners = new ArrayList<>();

    DataApi() {
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void putDataItem(GoogleApiClient client, PutDataRequest request) {
        Uri uri = new Uri.Builder().scheme("wear").authority(NodeApi.nodeOf(client))
                .path(request.path).build();
        final DataItem item = new DataItem(uri, request.dataMap);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<DataListener> targets;
                synchronized (listeners) {
                    targets = new ArrayList<>(listeners);
                }
                for (DataListener listener : targets) {
                    listener.onDataChanged(new DataEventBuffer(Collections.singletonList(
                            new DataEvent(DataEvent.TYPE_CHANGED, item))));
                }
            }
        });
    }
}
