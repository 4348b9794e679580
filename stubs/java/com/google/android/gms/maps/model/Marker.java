package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker (not drawn without the Google Play services app): the title and
 * position of a marker that GoogleMap.addMarker added.
 */
public final class Marker {

    private final String title;
    private final LatLng position;

    public Marker(String title, LatLng position) {
        this.title = title;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
