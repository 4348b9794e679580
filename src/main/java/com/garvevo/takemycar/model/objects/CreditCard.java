/*
 * Holds one saved card read from JSON: the id from client_cc_id, the expiry, the number and the
 * holder name. All are kept as the strings received, with empty strings when a key is missing.
 */
package com.garvevo.takemycar.model.objects;

import android.util.Log;

import com.garvevo.takemycar.model.utils.Configuration;

import org.json.JSONObject;

public class CreditCard {

    private String id;
    private String number;
    private String expiration;
    private String holder;
    /**
     * Not read from JSON. It starts false on every new object and changes only through
     * setSelected, so a freshly parsed list has no card marked.
     */
    private boolean selected;

    public CreditCard(JSONObject obj) {
        setId("");
        setNumber("");
        setExpiration("");
        setHolder("");
        setSelected(false);

        try {

            if (obj.has("client_cc_id"))
                setId(obj.getString("client_cc_id"));

            if (obj.has("expiration_date"))
                setExpiration(obj.getString("expiration_date"));

            if (obj.has("number"))
                setNumber(obj.getString("number"));

            if (obj.has("card_holder"))
                setHolder(obj.getString("card_holder"));

        } catch (Exception e) {
            // An exception here stops the reads that follow, so a failure on expiration_date
            // leaves number and holder empty.
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }

    }

    public String getExpiration() {
        return expiration;
    }

    public String getHolder() {
        return holder;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
