/*
 * Builds a car record from a server JSON object, setting every field to an empty string before
 * reading whichever keys are present. The year is kept as a string. Unlike the other fields, the
 * image value is stored with Configuration.baseUrlNoBar placed in front of it.
 */
package com.garvevo.takemycar.model.objects;

import android.util.Log;

import com.garvevo.takemycar.model.utils.Configuration;

import org.json.JSONObject;

public class Car {

    private String id;
    private String plate;
    private String color;
    private String image;
    private String make;
    private String model;
    private String clientId;
    private String year;

    public Car(JSONObject obj) {
        setId("");
        setClientId("");
        setMake("");
        setModel("");
        setPlate("");
        setYear("");
        setColor("");
        setImage("");

        try {

            if (obj.has("car_id")) setId(obj.getString("car_id"));
            if (obj.has("plate")) setPlate(obj.getString("plate"));
            if (obj.has("color")) setColor(obj.getString("color"));
            // This is plain concatenation with no separator added, so an image value of
            // "img/1.png" is stored as baseUrlNoBar followed directly by "img/1.png". When the key
            // is absent, the image stays empty rather than holding the prefix alone.
            if (obj.has("image")) setImage(Configuration.baseUrlNoBar + obj.getString("image"));
            if (obj.has("make")) setMake(obj.getString("make"));
            if (obj.has("client_id")) setClientId(obj.getString("client_id"));
            if (obj.has("year")) setYear(obj.getString("year"));
            if (obj.has("model")) setModel(obj.getString("model"));

        } catch (Exception e) {
            // A failure at one key stops the remaining reads, so later fields such as year and
            // model keep their empty defaults.
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    public String getClientId() {
        return clientId;
    }

    public String getColor() {
        return color;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getPlate() {
        return plate;
    }

    public String getYear() {
        return year;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
