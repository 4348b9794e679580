package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (not drawn without the Google Play services app): holds the
 * my-location button flag; the list that stands in for the map has no such button.
 */
public final class UiSettings {

    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
