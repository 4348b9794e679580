package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzaxw;
import com.google.android.gms.internal.zzayq;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the Cast library's RemoteMediaPlayer:
 * Served play-services-cast versions lack the members that zzaj, zzar, zzas and zzau use.
 * It holds the lock, the client holder zzaqQ and the media channel zzaqP that the requests zzaj,
 * zzar, zzas and zzau use, and the request class zzb they extend. The channel stands for a cast
 * device.
 */
public class RemoteMediaPlayer {

    final Object mLock = new Object();
    final ClientHolder zzaqQ = new ClientHolder();
    final MediaChannel zzaqP = new MediaChannel(zzaqQ);

    public interface MediaChannelResult {
        Status getStatus();
    }

    /**
     * Holds the client of the request that is running, null between requests.
     */
    static final class ClientHolder {
        private GoogleApiClient client;

        void zzb(GoogleApiClient client) {
            this.client = client;
        }

        GoogleApiClient getClient() {
            return client;
        }
    }

    /**
     * The device end of the media channel. It takes a request only while the client in the holder
     * is connected, and keeps each one in requests: the request, then its arguments in the order
     * they were passed.
     */
    static final class MediaChannel {
        final List<Object[]> requests = new ArrayList<>();
        private final ClientHolder holder;

        MediaChannel(ClientHolder holder) {
            this.holder = holder;
        }

        void zza(zzb request, long[] trackIds) throws IOException, zzayq {
            take(request, trackIds);
        }

        void zza(zzb request, int arg1, long arg2, Object arg3, int arg4, Integer repeatMode,
                 JSONObject customData) throws IOException, zzayq {
            take(request, arg1, arg2, arg3, arg4, repeatMode, customData);
        }

        private void take(Object... request) throws IOException {
            GoogleApiClient client = holder.getClient();

            if (client == null || !client.isConnected())
                throw new IOException("The cast client is not connected");

            requests.add(request);
        }
    }

    /**
     * A media request: zza runs it on a client, and a failure ends it with a result through
     * setResult.
     */
    abstract static class zzb {
        /**
         * The request as the channel takes it.
         */
        protected final zzb a = this;
        private MediaChannelResult result;

        /**
         * The stand-in runs a request at once through zza, so the client it would be queued on is
         * not kept.
         */
        zzb(GoogleApiClient apiClient) {
        }

        protected abstract void a(zzaxw channel);

        protected abstract void zza(Api.zzb channel);

        protected final void setResult(MediaChannelResult result) {
            this.result = result;
        }

        /**
         * The result set last, null while none was set.
         */
        final MediaChannelResult getResult() {
            return result;
        }

        protected final MediaChannelResult zzb(final Status status) {
            return new MediaChannelResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }
    }
}
