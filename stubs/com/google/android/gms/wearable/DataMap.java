// Stand-in for Google Play services' wearable API (com.google.android.gms.wearable): not served,
// and the real one needs the Play services app and a watch. Here the phone side (the app's
// WearableListenerService) and the watch side (WearActivity) run in one process. Named
// values; a missing number reads as 0.0 and a missing object as null.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataMap {

    final Map<String, Object> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putDataMap(String key, DataMap value) {
        values.put(key, value);
    }

    public void putDataMapArrayList(String key, ArrayList<DataMap> value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    public double getDouble(String key) {
        Double value = (Double) values.get(key);
        return value == null ? 0.0 : value;
    }

    public DataMap getDataMap(String key) {
        return (DataMap) values.get(key);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<DataMap> getDataMapArrayList(String key) {
        return (ArrayList<DataMap>) values.get(key);
    }

    // A snapshot, as the real data layer serializes the map when an item is written
    @SuppressWarnings("unchecked")
    DataMap copy() {
        DataMap copy = new DataMap();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DataMap) {
                value = ((DataMap) value).copy();
            } else if (value instanceof ArrayList) {
                ArrayList<DataMap> list = new ArrayList<>();
                for (DataMap item : (ArrayList<DataMap>) value) {
                    list.add(item.copy());
                }
                value = list;
            }
            copy.values.put(entry.getKey(), value);
        }
        return copy;
    }
}
