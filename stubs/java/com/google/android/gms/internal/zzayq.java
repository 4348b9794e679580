package com.google.android.gms.internal;

/**
 * Stand-in for the Cast library's checked exception zzayq (play-services-cast is not served by any
 * registry), which the media channel may throw for a request; the request classes end with status
 * 2100 on it.
 */
public class zzayq extends Exception {
}
