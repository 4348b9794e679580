/*
 * Runs four media-queue requests, first on a connected client and then on a disconnected one.
 * Connected, each request passes its arguments to player.zzaqP and leaves no result; disconnected,
 * each ends with status code 2100 and passes nothing further. In every run isConnected is called
 * while player.mLock is held, and player.zzaqQ has no client once the request returns.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.zzaxw;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class CastRequestTest {

    @Test
    public void eachRequestPassesItsArgumentsUnderTheLockAndEndsWith2100WhenDisconnected() throws Exception {
        final RemoteMediaPlayer player = new RemoteMediaPlayer();
        final List<Boolean> locked = new ArrayList<>();
        // The channel asks the client in the holder whether it is connected while the request runs.
        GoogleApiClient client = new GoogleApiClient() {
            @Override
            public boolean isConnected() {
                // Records, on every connectivity check, whether the player's lock is held at that
                // moment.
                locked.add(Thread.holdsLock(player.mLock));
                return super.isConnected();
            }
        };
        long[] tracks = {3L, 5L};
        JSONObject data = new JSONObject().put("queue", "next");
        RemoteMediaPlayer.zzb[] requests = {
                new zzaj(player, client, client, tracks),
                new zzar(player, client, client, data),
                new zzas(player, client, client, data),
                new zzau(player, client, client, 2, data)};
        // Each row is a request followed by the arguments it must pass, in order.
        Object[][] expected = {
                {requests[0], tracks},
                {requests[1], 0, -1L, null, -1, null, data},
                {requests[2], 0, -1L, null, 1, null, data},
                {requests[3], 0, -1L, null, 0, 2, data}};

        client.connect();
        for (RemoteMediaPlayer.zzb request : requests) {
            request.zza(new zzaxw());
            assertNull(request.getResult());
            assertNull(player.zzaqQ.getClient());
        }
        // assertArrayEquals compares the nested rows element by element.
        assertArrayEquals(expected, player.zzaqP.requests.toArray());

        client.disconnect();
        for (RemoteMediaPlayer.zzb request : requests) {
            request.zza(new zzaxw());
            assertEquals(2100, request.getResult().getStatus().getStatusCode());
            assertNull(player.zzaqQ.getClient());
        }
        // Still four: the disconnected runs passed nothing on.
        assertEquals(4, player.zzaqP.requests.size());
        // Eight checks in all, one for each run, four connected and four disconnected.
        assertEquals(8, locked.size());
        assertFalse(locked.contains(false));
    }
}
