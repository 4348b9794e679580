package com.google.android.gms.maps;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for Google Maps' GoogleMap (not drawn without the Google Play services app): each
 * marker becomes a row of its MapView's list, and tapping a row is tapping that marker's info
 * window. Camera moves are only held.
 */
public class GoogleMap {

    private final LinearLayout markerList;
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(LinearLayout markerList) {
        this.markerList = markerList;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * Rows call the listener set last, also for markers added before it.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * Adds a row showing the marker's icon, title and snippet in black.
     */
    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options.getTitle(), options.getPosition());
        int padding = (int) (12 * markerList.getResources().getDisplayMetrics().density);

        TextView item = new TextView(markerList.getContext());
        item.setText(options.getSnippet() == null ? options.getTitle() : options.getTitle() + "\n" + options.getSnippet());
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(Color.BLACK);
        item.setPadding(padding, padding, padding, padding);
        item.setCompoundDrawablePadding(padding);

        if (options.getIcon() != null)
            item.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().getResourceId(), 0, 0, 0);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null)
                    infoWindowClickListener.onInfoWindowClick(marker);
            }
        });

        markerList.addView(item);
        return marker;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
