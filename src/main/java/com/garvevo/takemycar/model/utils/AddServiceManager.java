/*
 * Holds one order's choices in a single instance that every add-service screen reaches through
 * shared(). Each step writes its part with a setter, and ServiceResumeActivity reads them all back
 * to show, book and pay. Nothing here clears fields, so values from an earlier order stay until
 * overwritten; the summary screen's Gas-type check and service id filter exist for that reason.
 */
package com.garvevo.takemycar.model.utils;

import com.garvevo.takemycar.model.objects.Address;
import com.garvevo.takemycar.model.objects.Car;
import com.garvevo.takemycar.model.objects.ClientService;
import com.garvevo.takemycar.model.objects.CreditCard;
import com.garvevo.takemycar.model.objects.Service;
import com.garvevo.takemycar.model.objects.SubService;

import java.util.ArrayList;
import java.util.Date;

/**
 * Process-wide holder of the service order being built by the add-service screens, and of the
 * client service shown by the summary screen. Each field stays null until its setter runs.
 */
public class AddServiceManager {
    /**
     * Null until the first shared() call, then the same instance for the life of the process.
     */
    private static AddServiceManager _manager;

    private Car selectedCar;
    private Service selectedService;
    /**
     * The SubService objects here are the ones whose selected flags SubServicesActivity sets.
     */
    private ArrayList<SubService> subServices;
    private CreditCard selectedCard;
    private Address pickupAddress;
    private Address dropOffAddress;
    private Date pickUpDate;
    private Date dropOffDate;
    private String pickUpKeysLocation;
    private String dropoffKeysLocation;
    /**
     * False by default. When true, ServiceResumeActivity adds the service's extra_price to the
     * total and shows it as the key box charge.
     */
    private boolean extraOption;
    /**
     * Shown in the summary only when the selected service is of Gas type and both gas fields are
     * non-null.
     */
    private String gasType;
    private String gasAmount;
    private Address stationAddress;
    private boolean serviceIsUserAddress;
    private Address billingAddress;
    private String billingName;
    /**
     * Sent as the token in ServiceWs.pay.
     */
    private String cvc;
    private ClientService tempService;

    /**
     * Private, so shared() is the only way to get an instance.
     */
    private AddServiceManager() {

    }

    public static AddServiceManager shared() {
        if (_manager == null)
            _manager = new AddServiceManager();
        return _manager;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    public String getBillingName() {
        return billingName;
    }

    public String getCvc() {
        return cvc;
    }

    public Address getDropOffAddress() {
        return dropOffAddress;
    }

    public Date getDropOffDate() {
        return dropOffDate;
    }

    public String getDropoffKeysLocation() {
        return dropoffKeysLocation;
    }

    public boolean getExtraOption() {
        return extraOption;
    }

    public String getGasAmount() {
        return gasAmount;
    }

    public String getGasType() {
        return gasType;
    }

    public Date getPickUpDate() {
        return pickUpDate;
    }

    public String getPickUpKeysLocation() {
        return pickUpKeysLocation;
    }

    public Address getPickupAddress() {
        return pickupAddress;
    }

    public Car getSelectedCar() {
        return selectedCar;
    }

    public CreditCard getSelectedCard() {
        return selectedCard;
    }

    public Service getSelectedService() {
        return selectedService;
    }

    public Address getStationAddress() {
        return stationAddress;
    }

    /**
     * Returns the held list itself, so changes made through it are seen by every screen.
     */
    public ArrayList<SubService> getSubServices() {
        return subServices;
    }

    public ClientService getTempService() {
        return tempService;
    }

    public boolean isServiceIsUserAddress() {
        return serviceIsUserAddress;
    }

    public void setBillingAddress(Address billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setBillingName(String billingName) {
        this.billingName = billingName;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public void setDropOffAddress(Address dropOffAddress) {
        this.dropOffAddress = dropOffAddress;
    }

    public void setDropOffDate(Date dropOffDate) {
        this.dropOffDate = dropOffDate;
    }

    public void setDropoffKeysLocation(String dropoffKeysLocation) {
        this.dropoffKeysLocation = dropoffKeysLocation;
    }

    public void setExtraOption(boolean extraOption) {
        this.extraOption = extraOption;
    }

    public void setGasAmount(String gasAmount) {
        this.gasAmount = gasAmount;
    }

    public void setGasType(String gasType) {
        this.gasType = gasType;
    }

    public void setPickUpDate(Date pickUpDate) {
        this.pickUpDate = pickUpDate;
    }

    public void setPickUpKeysLocation(String pickUpKeysLocation) {
        this.pickUpKeysLocation = pickUpKeysLocation;
    }

    public void setPickupAddress(Address pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setSelectedCar(Car selectedCar) {
        this.selectedCar = selectedCar;
    }

    public void setSelectedCard(CreditCard selectedCard) {
        this.selectedCard = selectedCard;
    }

    public void setSelectedService(Service selectedService) {
        this.selectedService = selectedService;
    }

    public void setServiceIsUserAddress(boolean serviceIsUserAddress) {
        this.serviceIsUserAddress = serviceIsUserAddress;
    }

    public void setStationAddress(Address stationAddress) {
        this.stationAddress = stationAddress;
    }

    public void setSubServices(ArrayList<SubService> subServices) {
        this.subServices = subServices;
    }

    public void setTempService(ClientService tempService) {
        this.tempService = tempService;
    }
}
