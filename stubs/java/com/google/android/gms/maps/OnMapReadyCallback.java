package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback (not drawn without the Google Play services app):
 * given the map by MapView.getMapAsync.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
