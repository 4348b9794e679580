package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status:
 * Served play-services-cast versions lack the members that zzaj, zzar, zzas and zzau use.
 * The status code a request ended with.
 */
public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
