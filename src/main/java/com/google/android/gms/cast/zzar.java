package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzaxw;
import com.google.android.gms.internal.zzayq;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Request carrying customData along with the fixed arguments 0, -1L, null, -1 and null.
 */
final class zzar extends RemoteMediaPlayer.zzb {
    private JSONObject zzarc;
    private GoogleApiClient zzaqW;
    private RemoteMediaPlayer zzaqV;

    zzar(RemoteMediaPlayer player,
         GoogleApiClient apiClient,
         GoogleApiClient client,
         JSONObject customData) {
        super(apiClient);
        this.zzaqV = player;
        this.zzaqW = client;
        this.zzarc = customData;
    }

    @Override
    protected final void a(zzaxw channel) {
        // zzaqQ holds zzaqW only for this call, under the player lock. The finally resets it to
        // null even when the call throws.
        synchronized (zzaqV.mLock) {
            zzaqV.zzaqQ.zzb(zzaqW);
            try {
                zzaqV.zzaqP.zza(a, 0, -1L, null, -1, null, zzarc);
            } catch (IOException e) {
                // Both failure kinds end the request with the same status 2100, and neither
                // exception leaves this method.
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
        a((zzaxw) channel);
    }
}
