package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for the Cast library's API client zzaxw:
 * Served play-services-cast versions lack the members that zzaj, zzar, zzas and zzau use.
 * The client a Cast request runs on. The requests reach the device through
 * RemoteMediaPlayer's channel, so it holds nothing.
 */
public class zzaxw implements Api.zzb {
}
