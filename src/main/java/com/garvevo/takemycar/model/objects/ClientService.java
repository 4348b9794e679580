/*
 * Parses one service booking record from JSON into ids, pick-up and drop-off details, gas options
 * and billing data. Every field gets a default first: 0 for ids, empty strings for text and false
 * for extra. Each present key then overwrites its default inside one try block. Most ids arrive as
 * strings and are converted with Integer.parseInt, while serviceAddressId stays a string.
 */
package com.garvevo.takemycar.model.objects;

import android.util.Log;

import com.garvevo.takemycar.model.utils.Configuration;

import org.json.JSONObject;

public class ClientService {

    /**
     * Stays 0 when the key is missing, or when parsing stopped before reaching it, since
     * client_service_id is read near the end of the constructor.
     */
    private int clientServiceId;
    private int serviceId;
    private String serviceAddressId;
    private int carId;
    private String status;
    private int pickUpAddressId;
    private String pickUpTime;
    private String pickUpKeyLocation;
    private int dropOffAddressId;
    private String dropOffTime;
    private String dropOfKeyLocation;
    private boolean extra;
    private String gas_type;
    private String gas_amount;
    /**
     * Holds the same client_cc_id value that CreditCard keeps as its id, but here it is an int,
     * with 0 when the key is absent.
     */
    private int clientCcId;
    private String billName;
    private int billAddress;

    /**
     * Keys are read in a fixed order that differs from the field order, and that order decides
     * what survives a bad value. If car_id is "abc", parseInt throws just after service_id was
     * stored. Pick-up, drop-off, gas, billing, status and client_service_id then all keep their
     * defaults.
     */
    public ClientService(JSONObject obj) {
        setClientServiceId(0);
        setServiceId(0);
        setCarId(0);
        setPickUpAddressId(0);
        setPickUpTime("");
        setPickUpKeyLocation("");
        setDropOffAddressId(0);
        setDropOffTime("");
        setDropOfKeyLocation("");
        setExtra(false);
        setGas_type("");
        setGas_amount("");
        setServiceAddressId("");
        setBillName("");
        setClientCcId(0);
        setStatus("");
        setBillAddress(0);
        try {


            // Integer fields are parsed from the string form of the value, so "42" gives 42. An
            // empty string or a decimal like "4.0" throws NumberFormatException.
            if (obj.has("service_id"))
                setServiceId(Integer.parseInt(obj.getString("service_id")));

            if (obj.has("car_id"))
                setCarId(Integer.parseInt(obj.getString("car_id")));

            if (obj.has("pick_up_address_id"))
                setPickUpAddressId(Integer.parseInt(obj.getString("pick_up_address_id")));

            if (obj.has("drop_off_key_location"))
                setDropOfKeyLocation(obj.getString("drop_off_key_location"));

            // Extra is true only when the JSON value equals "yes", ignoring case. Any other text,
            // such as "no" or "1", gives false.
            if (obj.has("extra"))
                setExtra(obj.getString("extra").equalsIgnoreCase("yes"));

            if (obj.has("drop_off_time"))
                setDropOffTime(obj.getString("drop_off_time"));

            // Kept as text rather than an int, so any value, including one that is not numeric, is
            // stored without a parse failure.
            if (obj.has("service_address_id"))
                setServiceAddressId(obj.getString("service_address_id"));

            if (obj.has("client_cc_id"))
                setClientCcId(Integer.parseInt(obj.getString("client_cc_id")));

            if (obj.has("gas_type"))
                setGas_type(obj.getString("gas_type"));

            if (obj.has("status"))
                setStatus(obj.getString("status"));

            if (obj.has("gas_amount"))
                setGas_amount(obj.getString("gas_amount"));

            if (obj.has("bill_name"))
                setBillName(obj.getString("bill_name"));

            if (obj.has("client_cc_id"))
                setClientCcId(Integer.parseInt(obj.getString("client_cc_id")));

            if (obj.has("pick_up_key_location"))
                setPickUpKeyLocation(obj.getString("pick_up_key_location"));

            if (obj.has("drop_off_address_id"))
                setDropOffAddressId(Integer.parseInt(obj.getString("drop_off_address_id")));

            if (obj.has("pick_up_time"))
                setPickUpTime(obj.getString("pick_up_time"));

            // Read almost last, so any earlier parse failure leaves this id at 0. A 0 here can
            // mean either a missing key or a record whose parsing stopped early.
            if (obj.has("client_service_id"))
                setClientServiceId(Integer.parseInt(obj.getString("client_service_id")));

            if (obj.has("bill_address"))
                setBillAddress(Integer.parseInt(obj.getString("bill_address")));

        } catch (Exception e) {
            // The exception is logged and swallowed. Callers receive a partly filled object and
            // cannot tell from it which keys were skipped.
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }

    }

    public int getBillAddress() {
        return billAddress;
    }

    public String getBillName() {
        return billName;
    }

    public int getCarId() {
        return carId;
    }

    public int getClientCcId() {
        return clientCcId;
    }

    public int getClientServiceId() {
        return clientServiceId;
    }

    public String getDropOfKeyLocation() {
        return dropOfKeyLocation;
    }

    public int getDropOffAddressId() {
        return dropOffAddressId;
    }

    public String getDropOffTime() {
        return dropOffTime;
    }

    public String getGas_amount() {
        return gas_amount;
    }

    public String getGas_type() {
        return gas_type;
    }

    public int getPickUpAddressId() {
        return pickUpAddressId;
    }

    public String getPickUpKeyLocation() {
        return pickUpKeyLocation;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public String getServiceAddressId() {
        return serviceAddressId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public String getStatus() {
        return status;
    }

    public boolean isExtra() {
        return extra;
    }

    public void setBillAddress(int billAddress) {
        this.billAddress = billAddress;
    }

    public void setBillName(String billName) {
        this.billName = billName;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public void setClientCcId(int clientCcId) {
        this.clientCcId = clientCcId;
    }

    public void setClientServiceId(int clientServiceId) {
        this.clientServiceId = clientServiceId;
    }

    public void setDropOfKeyLocation(String dropOfKeyLocation) {
        this.dropOfKeyLocation = dropOfKeyLocation;
    }

    public void setDropOffAddressId(int dropOffAddressId) {
        this.dropOffAddressId = dropOffAddressId;
    }

    public void setDropOffTime(String dropOffTime) {
        this.dropOffTime = dropOffTime;
    }

    public void setExtra(boolean extra) {
        this.extra = extra;
    }

    public void setGas_amount(String gas_amount) {
        this.gas_amount = gas_amount;
    }

    public void setGas_type(String gas_type) {
        this.gas_type = gas_type;
    }

    public void setPickUpAddressId(int pickUpAddressId) {
        this.pickUpAddressId = pickUpAddressId;
    }

    public void setPickUpKeyLocation(String pickUpKeyLocation) {
        this.pickUpKeyLocation = pickUpKeyLocation;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public void setServiceAddressId(String serviceAddressId) {
        this.serviceAddressId = serviceAddressId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
