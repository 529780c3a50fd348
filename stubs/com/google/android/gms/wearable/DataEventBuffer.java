// Stand-in for Google Play services' wearable API (com.google.android.gms.wearable): not served,
// and the real one needs the Play services app and a watch. Here the phone side (the app's
// WearableListenerService) and the watch side (WearActivity) run in one process. The
// data events handed to a DataListener at once.
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> events;

    DataEventBuffer(List<DataEvent> events) {
        this.events = events;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }
}
