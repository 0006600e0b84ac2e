package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Huawei HMS's API client: connect records the connection (the stand-in's HMS is
 * always there) and calls onConnected.
 */
public class HuaweiApiClient {
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private boolean connected;

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public HuaweiApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void connect(Activity activity) {
        connected = true;
        callbacks.onConnected();
    }

    public boolean isConnected() {
        return connected;
    }

    public Context getContext() {
        return context;
    }
}
