/*
 * Turns a service catalogue entry from JSON into display data: name, description, price, extra
 * option, two image values and a priority. It also sets a ServiceType chosen from the service_type
 * text. Defaults are set first, and the constructor then overwrites them from whichever keys
 * exist.
 */
package com.garvevo.takemycar.model.objects;

import android.util.Log;

import com.garvevo.takemycar.model.utils.Configuration;

import org.json.JSONObject;

public class Service {

    private String id;
    private Configuration.ServiceType serviceType;
    private String name;
    private int priority;
    private String image_2;
    private String image;
    private String text;
    private String price;
    private String extra;
    private String extra_price;



    public Service(JSONObject obj) {
        setId("");
        setName("");
        setPrice("");
        setExtra("");
        setExtra_price("");
        setImage("");
        setImage_2("");
        // Oil doubles as the fallback type. It remains when service_type is absent or matches none
        // of the five accepted words.
        setServiceType(Configuration.ServiceType.Oil);
        setPriority(0);
        setText("");

        try {

            if (obj.has("vehicle_service_id"))
                setId(obj.getString("vehicle_service_id"));

            if (obj.has("name"))
                setName(obj.getString("name"));

            // Priority arrives as a string and is parsed here. A non-numeric value such as "high"
            // throws, which skips everything after it. Text then stays empty instead of getting
            // the fallback below, and price, extra, type and images keep their defaults.
            if (obj.has("priority"))
                setPriority(Integer.parseInt(obj.getString("priority")));

            // Only a missing description key gives the fallback text. A value that is present but
            // empty is stored as empty.
            if (obj.has("description"))
                setText(obj.getString("description"));
            else
                setText("Description not available");

            if (obj.has("price"))
                setPrice(obj.getString("price"));

            if (obj.has("extra"))
                setExtra(obj.getString("extra"));

            if (obj.has("extra_price"))
                setExtra_price(obj.getString("extra_price"));

            // Matching ignores case, so "Wash" maps to CarWash and "DROP_OFF" maps to DropOff.
            // Whole strings are compared, so "car wash" matches nothing and keeps the current
            // type.
            if (obj.has("service_type")) {

                String t = obj.getString("service_type");

                if (t.equalsIgnoreCase("gas"))
                    setServiceType(Configuration.ServiceType.Gas);
                else if (t.equalsIgnoreCase("oil"))
                    setServiceType(Configuration.ServiceType.Oil);
                else if (t.equalsIgnoreCase("wash"))
                    setServiceType(Configuration.ServiceType.CarWash);
                else if (t.equalsIgnoreCase("full"))
                    setServiceType(Configuration.ServiceType.Full);
                else if (t.equalsIgnoreCase("drop_off"))
                    setServiceType(Configuration.ServiceType.DropOff);

            }

            // Unlike Car, the image values are stored exactly as received, with no base prefix
            // added.
            if (obj.has("image"))
                setImage(obj.getString("image"));

            if (obj.has("image_2"))
                setImage_2(obj.getString("image_2"));

        } catch (Exception e) {
            // Errors are only logged. The constructor returns normally, with whatever was read
            // before the failure.
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }


    }

    public String getExtra() {
        return extra;
    }

    public String getExtra_price() {
        return extra_price;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImage_2() {
        return image_2;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public int getPriority() {
        return priority;
    }

    public Configuration.ServiceType getServiceType() {
        return serviceType;
    }

    public String getText() {
        return text;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setExtra_price(String extra_price) {
        this.extra_price = extra_price;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImage_2(String image_2) {
        this.image_2 = image_2;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setServiceType(Configuration.ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public void setText(String text) {
        this.text = text;
    }
}
