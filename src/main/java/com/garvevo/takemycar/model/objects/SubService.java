/*
 * Represents one selectable option inside a service, parsed from JSON with every text field
 * defaulting to an empty string. Its vehicle_service_id is read from the same key that Service
 * uses for its own id. Its name and category are the values ServiceSectionCategory.setSubServices
 * matches on when grouping options.
 */
package com.garvevo.takemycar.model.objects;

import android.util.Log;

import com.garvevo.takemycar.model.utils.Configuration;

import org.json.JSONObject;

public class SubService {

    private String vehicle_sub_service_id;
    private String vehicle_service_id;
    private String name;
    private String category;
    private String sub_category;
    private String serviceDescription;
    private String price;
    /**
     * Selection state that is never set from JSON and is false on construction.
     */
    private boolean selected;

    /**
     * The empty-string defaults keep getName and getCategory non-null when a key is missing. This
     * matters because setSubServices calls equalsIgnoreCase on their results.
     */
    public SubService(JSONObject obj) {
        setVehicle_service_id("");
        setVehicle_sub_service_id("");
        setName("");
        setCategory("");
        setSub_category("");
        setServiceDescription("");
        setPrice("");
        setSelected(false);


        try {

            if (obj.has("vehicle_sub_service_id"))
                setVehicle_sub_service_id(obj.getString("vehicle_sub_service_id"));

            if (obj.has("vehicle_service_id"))
                setVehicle_service_id(obj.getString("vehicle_service_id"));

            if (obj.has("name"))
                setName(obj.getString("name"));

            if (obj.has("category"))
                setCategory(obj.getString("category"));

            if (obj.has("sub_category"))
                setSub_category(obj.getString("sub_category"));

            // The JSON key is description while the field is serviceDescription. Price is kept as
            // the raw string, so any formatting or arithmetic is left to the caller.
            if (obj.has("description"))
                setServiceDescription(obj.getString("description"));

            if (obj.has("price"))
                setPrice(obj.getString("price"));

        } catch (Exception e) {
            // A failure stops the remaining reads, so fields after the failing key stay empty
            // strings.
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }


    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public String getSub_category() {
        return sub_category;
    }

    public String getVehicle_service_id() {
        return vehicle_service_id;
    }

    public String getVehicle_sub_service_id() {
        return vehicle_sub_service_id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public void setSub_category(String sub_category) {
        this.sub_category = sub_category;
    }

    public void setVehicle_service_id(String vehicle_service_id) {
        this.vehicle_service_id = vehicle_service_id;
    }

    public void setVehicle_sub_service_id(String vehicle_sub_service_id) {
        this.vehicle_sub_service_id = vehicle_sub_service_id;
    }
}
