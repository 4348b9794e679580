package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLngBounds (not drawn without the Google Play services app): the
 * corners of the smallest box around the positions included. As in Google Maps, building with no
 * position included throws IllegalStateException.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    private LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng position) {
            south = Math.min(south, position.latitude);
            west = Math.min(west, position.longitude);
            north = Math.max(north, position.latitude);
            east = Math.max(east, position.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (south > north)
                throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
