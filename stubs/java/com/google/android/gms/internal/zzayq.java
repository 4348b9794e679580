package com.google.android.gms.internal;

/**
 * Stand-in for the Cast library's checked exception zzayq:
 * Served play-services-cast versions lack the members that zzaj, zzar, zzas and zzau use.
 * The media channel may throw it for a request; the request classes end with status
 * 2100 on it.
 */
public class zzayq extends Exception {
}
