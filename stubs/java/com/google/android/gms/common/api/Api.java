package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (the served play-services-base has no Api.zzb): only the
 * client type that a Cast request runs on.
 */
public final class Api {

    /**
     * The API client a request runs on.
     */
    public interface zzb {
    }
}
