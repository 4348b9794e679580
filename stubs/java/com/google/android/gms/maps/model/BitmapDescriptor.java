package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor (not drawn without the Google Play services app): the
 * drawable resource a marker row shows.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
