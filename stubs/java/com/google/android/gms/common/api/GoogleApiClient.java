package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' GoogleApiClient:
 * Served play-services-cast versions lack the members that zzaj, zzar, zzas and zzau use.
 * A client that is connected or not.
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
