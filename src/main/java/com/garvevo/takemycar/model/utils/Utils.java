/*
 * Provides two static helpers: a network check that ServiceResumeActivity runs before confirming,
 * and filling a string adapter with state names.
 */
package com.garvevo.takemycar.model.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ArrayAdapter;

public class Utils {

    /**
     * 51 entries in alphabetical order: the 50 states plus the District of Columbia.
     */
    private static final String[] STATES = {"Alabama", "Alaska", "Arizona", "Arkansas",
            "California", "Colorado", "Connecticut", "Delaware", "District of Columbia", "Florida",
            "Georgia", "Hawaii", "Idaho", "Illinois", "Indiana", "Iowa", "Kansas", "Kentucky",
            "Louisiana", "Maine", "Maryland", "Massachusetts", "Michigan", "Minnesota",
            "Mississippi", "Missouri", "Montana", "Nebraska", "Nevada", "New Hampshire",
            "New Jersey", "New Mexico", "New York", "North Carolina", "North Dakota", "Ohio",
            "Oklahoma", "Oregon", "Pennsylvania", "Rhode Island", "South Carolina", "South Dakota",
            "Tennessee", "Texas", "Utah", "Vermont", "Virginia", "Washington", "West Virginia",
            "Wisconsin", "Wyoming"};

    /**
     * True when the connectivity service reports an active, connected network.
     */
    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the device is treated as offline.
        if (manager == null)
            return false;
        // Null when there is no default network, which also counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void fillArrayWithStates(ArrayAdapter<String> adapter) {
        // Appends without clearing, so filling the same adapter twice lists every state twice.
        adapter.addAll(STATES);
    }
}
