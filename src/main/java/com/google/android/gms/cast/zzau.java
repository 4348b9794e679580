/*
 * Runs one RemoteMediaPlayer request that calls the player's zzaqP with fixed arguments, a
 * repeatMode and the customData given to the constructor. The constructor hands apiClient to the
 * superclass and keeps the player and a second client. zza casts its channel and calls a, which
 * does the work under player.mLock. Failures end in a result built from status code 2100.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzaxw;
import com.google.android.gms.internal.zzayq;

import java.io.IOException;

import org.json.JSONObject;

final class zzau extends RemoteMediaPlayer.zzb {
    private JSONObject customData;
    private GoogleApiClient client;
    private RemoteMediaPlayer player;
    private int repeatMode;

    zzau(RemoteMediaPlayer player,
         GoogleApiClient apiClient,
         GoogleApiClient client,
         int repeatMode,
         JSONObject customData) {
        super(apiClient);
        this.player = player;
        this.client = client;
        this.repeatMode = repeatMode;
        this.customData = customData;
    }

    @Override
    protected final void a(zzaxw channel) {
        // zzaqQ holds client only for this call, under the player lock. The finally resets it to
        // null even when the call throws.
        synchronized (player.mLock) {
            player.zzaqQ.zzb(client);
            try {
                // repeatMode is boxed into the sixth argument, where zzar and zzas pass null. The
                // fifth argument here is 0.
                player.zzaqP.zza(a, 0, -1L, null, 0, Integer.valueOf(repeatMode), customData);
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
