package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Stand-in for Google Maps' MapView, a plain stand-in for the map renderer (the served Maps SDK
 * draws nothing and never calls back without the Google Play services app): a scrolling list in
 * which each marker added to its GoogleMap shows as a tappable row with its title and snippet.
 */
public class MapView extends ScrollView {

    private final GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LinearLayout markerList = new LinearLayout(context);
        markerList.setOrientation(LinearLayout.VERTICAL);
        addView(markerList);

        map = new GoogleMap(markerList);
    }

    // The list keeps no state of its own, so the lifecycle calls have nothing to do.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /**
     * The callback gets the map on the main thread, after the current message.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
