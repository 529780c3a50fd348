// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api): the real
// client only talks to the Play services app on a device. Here a connection always succeeds, within
// the process: connect() reports onConnected on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Every API is at hand in this stand-in, so none needs recording.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /**
         * Connecting never fails here, so the listener is never called.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean connected;
    private boolean connecting;

    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            synchronized (GoogleApiClient.this) {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
            }
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = new ArrayList<>(builder.callbacks);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Connects asynchronously: the callbacks hear onConnected on the main looper. Does nothing
     * while connected or connecting.
     */
    public synchronized void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(connectTask);
    }

    /**
     * Connected when this returns; the callbacks still hear onConnected on the main looper if
     * they have not yet.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        // Ignores the timeout and runs on any thread, while the library method throws when called
        // on the main thread.
        synchronized (this) {
            if (!connected) {
                connect();
                connected = true;
            }
        }
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    /**
     * Location updates asked for through this client stop with the connection.
     */
    public synchronized void disconnect() {
        connecting = false;
        connected = false;
        mainHandler.removeCallbacks(connectTask);
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }
}
