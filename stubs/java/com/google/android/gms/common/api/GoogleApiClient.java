package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' GoogleApiClient (the Cast library is not served by any
 * registry): a client that is connected or not.
 */
public class GoogleApiClient {

    private boolean connected;

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
