package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps' MapsInitializer (not drawn without the Google Play services app): the
 * list that stands in for the map needs no set-up.
 */
public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
