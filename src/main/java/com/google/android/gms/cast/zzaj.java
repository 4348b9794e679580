/*
 * Runs one RemoteMediaPlayer request that passes a stored array of track ids to the player's
 * zzaqP. The constructor hands apiClient to the superclass and keeps the player, a second client
 * and the ids. zza casts its channel and calls a, which does the work under player.mLock. A failed
 * call ends in a result built from status code 2100 instead of an exception.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzaxw;
import com.google.android.gms.internal.zzayq;

import java.io.IOException;

final class zzaj extends RemoteMediaPlayer.zzb {
    private long[] trackIds;
    private GoogleApiClient client;
    private RemoteMediaPlayer player;

    zzaj(RemoteMediaPlayer player,
         GoogleApiClient apiClient,
         GoogleApiClient client,
         long[] trackIds) {
        super(apiClient);
        this.player = player;
        this.client = client;
        this.trackIds = trackIds;
    }

    @Override
    protected final void a(zzaxw channel) {
        // zzaqQ holds client only while this call runs under the player lock. The finally resets it
        // to null on every path.
        synchronized (player.mLock) {
            player.zzaqQ.zzb(client);
            try {
                player.zzaqP.zza(a, trackIds);
            } catch (IOException e) {
                // IOException and zzayq both yield the same result built from status 2100, and
                // neither is rethrown.
                setResult(zzb(new Status(2100)));
            } catch (zzayq e) {
                setResult(zzb(new Status(2100)));
            } finally {
                player.zzaqQ.zzb(null);
            }
        }
    }

    @Override
    protected final void zza(Api.zzb channel) {
        // The cast throws ClassCastException if the channel is not a zzaxw.
        a((zzaxw) channel);
    }
}
