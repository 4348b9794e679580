package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status (the Cast library is not served by any registry): the
 * status code a request ended with.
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
