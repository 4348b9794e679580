package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzaxw;
import com.google.android.gms.internal.zzayq;

import java.io.IOException;

/**
 * Request that passes trackIds to zzaqP. An IOException or zzayq ends it with status 2100 and does
 * not propagate.
 */
final class zzaj extends RemoteMediaPlayer.zzb {
    private long[] zzaqX;
    private GoogleApiClient zzaqW;
    private RemoteMediaPlayer zzaqV;

    zzaj(RemoteMediaPlayer player,
         GoogleApiClient apiClient,
         GoogleApiClient client,
         long[] trackIds) {
        super(apiClient);
        this.zzaqV = player;
        this.zzaqW = client;
        this.zzaqX = trackIds;
    }

    @Override
    protected final void a(zzaxw channel) {
        // zzaqQ holds zzaqW only while this call runs under the player lock. The finally resets it
        // to null on every path.
        synchronized (zzaqV.mLock) {
            zzaqV.zzaqQ.zzb(zzaqW);
            try {
                zzaqV.zzaqP.zza(a, zzaqX);
            } catch (IOException e) {
                setResult((RemoteMediaPlayer.MediaChannelResult) zzb(new Status(2100)));
            } catch (zzayq e) {
                setResult((RemoteMediaPlayer.MediaChannelResult) zzb(new Status(2100)));
            } finally {
                zzaqV.zzaqQ.zzb(null);
            }
        }
    }

    @Override
    protected final void zza(Api.zzb channel) {
        // A channel that is not a zzaxw throws ClassCastException here.
        a((zzaxw) channel);
    }
}
