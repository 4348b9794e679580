package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzaxw;
import com.google.android.gms.internal.zzayq;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Request carrying repeatMode and customData. The fifth argument is fixed at 0.
 */
final class zzau extends RemoteMediaPlayer.zzb {
    private JSONObject zzarc;
    private GoogleApiClient zzaqW;
    private RemoteMediaPlayer zzaqV;
    private int val$repeatMode;

    zzau(RemoteMediaPlayer player,
         GoogleApiClient apiClient,
         GoogleApiClient client,
         int repeatMode,
         JSONObject customData) {
        super(apiClient);
        this.zzaqV = player;
        this.zzaqW = client;
        this.val$repeatMode = repeatMode;
        this.zzarc = customData;
    }

    @Override
    protected final void a(zzaxw channel) {
        // zzaqQ holds zzaqW only for this call, under the player lock. The finally resets it to
        // null even when the call throws.
        synchronized (zzaqV.mLock) {
            zzaqV.zzaqQ.zzb(zzaqW);
            try {
                // repeatMode is boxed into an Integer for the sixth argument, where similar calls
                // pass null.
                zzaqV.zzaqP.zza(a, 0, -1L, null, 0, Integer.valueOf(val$repeatMode), zzarc);
            } catch (IOException e) {
                // Both failure kinds end the request with status 2100 and do not propagate.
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
