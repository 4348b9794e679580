/*
 * Each field starts as "" and is then overwritten by its key when present, in a fixed order. An
 * exception is logged, not thrown, and the constructor returns normally. Apart from the
 * constructor, the class only gets and sets fields.
 */
package com.garvevo.takemycar.model.objects;

import android.util.Log;

import com.garvevo.takemycar.model.utils.Configuration;

import org.json.JSONObject;

/**
 * The signed-in client, parsed from the login reply's "client" object. Strings default to empty;
 * the token is set apart from the reply's session_token and stays null without one.
 */
public class User {

    private String clientId;
    private String fullname;
    private String email;
    private String contact;
    private String address;
    private String city;
    private String state;
    private String zipcode;
    private String image;
    private String token;

    public User(JSONObject obj) {
        // Defaults first, so a missing key or an early failure leaves "" instead of null in every
        // string field but token.
        setClientId("");
        setFullname("");
        setEmail("");
        setContact("");
        setAddress("");
        setCity("");
        setState("");
        setZipcode("");
        setImage("");

        try {

            // Keys are read in this order. If one read throws, the later keys are skipped and keep
            // "", while earlier ones keep their parsed values.
            if (obj.has("client_id")) setClientId(obj.getString("client_id"));
            if (obj.has("fullname")) setFullname(obj.getString("fullname"));
            if (obj.has("email")) setEmail(obj.getString("email"));
            if (obj.has("contact")) setContact(obj.getString("contact"));
            if (obj.has("address")) setAddress(obj.getString("address"));
            if (obj.has("city")) setCity(obj.getString("city"));
            if (obj.has("state")) setState(obj.getString("state"));
            if (obj.has("zipcode")) setZipcode(obj.getString("zipcode"));
            if (obj.has("image")) setImage(obj.getString("image"));

        } catch (Exception e) {
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getClientId() {
        return clientId;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public String getFullname() {
        return fullname;
    }

    public String getImage() {
        return image;
    }

    public String getState() {
        return state;
    }

    /**
     * Null until setToken runs, since the constructor never sets it.
     */
    public String getToken() {
        return token;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
