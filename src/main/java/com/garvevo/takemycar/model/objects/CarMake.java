/*
 * Builds one vehicle make from a JSON object with Make_ID and Make_Name keys; a missing key keeps
 * the default.
 */
package com.garvevo.takemycar.model.objects;

import android.util.Log;

import com.garvevo.takemycar.model.utils.Configuration;

import org.json.JSONObject;

public class CarMake {

    private int id;
    private String name;

    public CarMake(JSONObject obj) {
        // -1 marks a make whose Make_ID was absent or could not be read as an int.
        setId(-1);
        setName("");

        try {

            if (obj.has("Make_ID")) setId(obj.getInt("Make_ID"));
            // If reading Make_ID throws, this line is skipped and the name stays "".
            if (obj.has("Make_Name")) setName(obj.getString("Make_Name"));

        } catch (Exception e) {
            // Errors are only logged, so the caller always gets an object, possibly with defaults.
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
