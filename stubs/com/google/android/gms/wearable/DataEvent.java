// Stand-in for Google Play services' wearable API (com.google.android.gms.wearable): not served,
// and the real one needs the Play services app and a watch. Here the phone side (the app's
// WearableListenerService) and the watch side (WearActivity) run in one process. A change
// of a data item.
package com.google.android.gms.wearable;

public class DataEvent {

    public static final int TYPE_CHANGED = 1;

    private final int type;
    private final DataItem item;

    DataEvent(int type, DataItem item) {
        this.type = type;
        this.item = item;
    }

    public int getType() {
        return type;
    }

    public DataItem getDataItem() {
        return item;
    }
}
