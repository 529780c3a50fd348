// Stand-in for Google Play services' wearable API (com.google.android.gms.wearable): not served,
// and the real one needs the Play services app and a watch. Here the phone side (the app's
// WearableListenerService) and the watch side (WearActivity) run in one process. The
// phone and the watch are each other's one connected node.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.Collections;
import java.util.List;

public class NodeApi {

    static final String PHONE = "phone";
    static final String WATCH = "watch";

    public static class GetConnectedNodesResult implements Result {

        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        Node other = new Node(PHONE.equals(nodeOf(client)) ? WATCH : PHONE);
        return new PendingResult<>(new GetConnectedNodesResult(Collections.singletonList(other)));
    }

    /** The phone side is a client of the app's WearableListenerService; any other is the watch. */
    static String nodeOf(GoogleApiClient client) {
        return client.getContext() instanceof WearableListenerService ? PHONE : WATCH;
    }
}
