/*
 * Holds one car model entry parsed from JSON with the capitalised keys Model_ID and Model_Name.
 * The id defaults to -1, so -1 after construction means the key was missing or could not be read
 * as an int.
 */
package com.garvevo.takemycar.model.objects;

import android.util.Log;

import com.garvevo.takemycar.model.utils.Configuration;

import org.json.JSONObject;

public class CarModel {

    private int modelId;
    private String modelName;

    public CarModel(JSONObject obj) {
        setModelId(-1);
        setModelName("");

        try {

            if (obj.has("Model_ID")) setModelId(obj.getInt("Model_ID"));
            if (obj.has("Model_Name")) setModelName(obj.getString("Model_Name"));

        } catch (Exception e) {
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    public int getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
