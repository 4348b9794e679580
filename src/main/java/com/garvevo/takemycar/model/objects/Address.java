/*
 * Builds an address record from a server JSON object, first setting every field to an empty string
 * or 0.0 so the getters return non-null values unless a setter later stores null. Keys are read
 * one by one inside a single try block. The remaining getters and setters only store and return
 * the fields.
 */
package com.garvevo.takemycar.model.objects;

import android.util.Log;

import com.garvevo.takemycar.model.utils.Configuration;

import org.json.JSONObject;

public class Address {

    private String addressId;
    private String clientId;
    private String title;
    private String address;
    private String city;
    private String state;
    private String zipCode;
    private double latitude;
    private double longitude;

    /**
     * Two fields accept alternate keys. The id comes from client_address_id, or from
     * vehicle_service_address_id when that is absent. The text comes from addressText, or else
     * from address. When both keys are present, the first one wins.
     */
    public Address(JSONObject obj) {

        setAddressId("");
        setClientId("");
        setTitle("");
        setAddress("");
        setCity("");
        setState("");
        setZipCode("");
        setLatitude(0.0d);
        setLongitude(0.0d);

        try {

            if (obj.has("client_address_id")) setAddressId(obj.getString("client_address_id"));
            else if (obj.has("vehicle_service_address_id")) setAddressId(obj.getString("vehicle_service_address_id"));
            if (obj.has("client_id")) setClientId(obj.getString("client_id"));
            if (obj.has("title")) setTitle(obj.getString("title"));
            if (obj.has("addressText")) setAddress(obj.getString("addressText"));
            else if (obj.has("address")) setAddress(obj.getString("address"));
            if (obj.has("city")) setCity(obj.getString("city"));
            if (obj.has("state")) setState(obj.getString("state"));
            if (obj.has("zipcode")) setZipCode(obj.getString("zipcode"));
            // Coordinates are read as strings and then parsed, so "25.5" gives 25.5. A value that
            // does not parse throws, and because longitude is read after latitude, a bad latitude
            // leaves both at 0.0.
            if (obj.has("latitude")) setLatitude(Double.parseDouble(obj.getString("latitude")));
            if (obj.has("longitude")) setLongitude(Double.parseDouble(obj.getString("longitude")));

        } catch (Exception e) {
            // Any exception ends parsing at the failing key. Fields read before it keep their JSON
            // values, the rest keep their defaults, and the object is still returned.
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }

    }

    public String getAddress() {
        return address;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getCity() {
        return city;
    }

    public String getClientId() {
        return clientId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
