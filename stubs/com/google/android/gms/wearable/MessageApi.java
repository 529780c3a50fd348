// Stand-in for Google Play services' wearable API (com.google.android.gms.wearable): not served,
// and the real one needs the Play services app and a watch. Here the phone side (the app's
// WearableListenerService) and the watch side (WearActivity) run in one process.
// Messages go to the listeners of the node they are sent to, and to the phone's
// WearableListenerService, on the main looper.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public interface SendMessageResult extends Result {
    }

    // each listener with the node it listens on
    private final Map<MessageListener, String> listeners = new LinkedHashMap<>();

    MessageApi() {
    }

    public void addListener(GoogleApiClient client, MessageListener listener) {
        synchronized (listeners) {
            listeners.put(listener, NodeApi.nodeOf(client));
        }
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, final String nodeId,
                                                        String path, byte[] data) {
        final MessageEvent event = new MessageEvent(path, data);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Listeners removed before delivery no longer hear it
                List<MessageListener> targets = new ArrayList<>();
                synchronized (listeners) {
                    for (Map.Entry<MessageListener, String> entry : listeners.entrySet()) {
                        if (entry.getValue().equals(nodeId))
                            targets.add(entry.getKey());
                    }
                }
                for (MessageListener listener : targets) {
                    listener.onMessageReceived(event);
                }
            }
        });
        if (NodeApi.PHONE.equals(nodeId))
            WearableListenerService.deliver(client.getContext(), event);
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
        });
    }
}
