/*
 * Keeps one shared, in-memory copy of the signed-in user and of their addresses, credit cards,
 * cars and services, fetched through the web-service classes. Each update method calls one
 * service, stores the list it gets back and then calls its listener. loadData chains the address,
 * card and car updates one after another, so its listener fires once all three have returned. The
 * id lookups read only the cached lists, so they find data only after the matching update has
 * finished.
 */
package com.garvevo.takemycar.model.network.manager;

import com.garvevo.takemycar.model.network.car.CarWs;
import com.garvevo.takemycar.model.network.card.Card;
import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.services.ServiceWs;
import com.garvevo.takemycar.model.network.user.UserWs;
import com.garvevo.takemycar.model.objects.Address;
import com.garvevo.takemycar.model.objects.Car;
import com.garvevo.takemycar.model.objects.CreditCard;
import com.garvevo.takemycar.model.objects.Service;
import com.garvevo.takemycar.model.objects.User;

import java.util.ArrayList;

public class Manager {
    /**
     * Created on the first call to shared() and reused for every later call.
     */
    private static Manager _manager;
    private User user;
    private ArrayList<Address> addresses;
    private ArrayList<CreditCard> cards;
    private ArrayList<Service> services;
    /**
     * Each list stays null until its setter or update method stores a list.
     */
    private ArrayList<Car> cars;

    private Manager() {

    }

    /**
     * The update callbacks also store their results through this instance rather than through
     * this, which is the same object.
     */
    public static Manager shared() {
        if (_manager == null)
            _manager = new Manager();
        return _manager;
    }

    /**
     * Scans the cached addresses in order and returns the first whose id matches ignoring case, so
     * "ab12" finds "AB12". Returns null when nothing is cached or no id matches.
     */
    public Address getAddressById(String addressId) {
        ArrayList<Address> addresses = getAddresses();
        if (addresses == null || addresses.size() == 0)
            return null;
        for (Address address : addresses) {
            if (address.getAddressId().equalsIgnoreCase(addressId)) {
                return address;
            }
        }
        return null;
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    /**
     * Same lookup as getAddressById, over the cached cars.
     */
    public Car getCarById(String carId) {
        ArrayList<Car> cars = getCars();
        if (cars == null || cars.size() == 0)
            return null;
        for (Car car : cars) {
            if (car.getId().equalsIgnoreCase(carId)) {
                return car;
            }
        }
        return null;
    }

    /**
     * Same lookup as getAddressById, over the cached credit cards.
     */
    public CreditCard getCardById(String cardId) {
        ArrayList<CreditCard> cards = getCards();
        if (cards == null || cards.size() == 0)
            return null;
        for (CreditCard card : cards) {
            if (card.getId().equalsIgnoreCase(cardId)) {
                return card;
            }
        }
        return null;
    }

    public ArrayList<CreditCard> getCards() {
        return cards;
    }

    public ArrayList<Car> getCars() {
        return cars;
    }

    /**
     * Same lookup over the cached services; that list is filled only by updateServices, not by
     * loadData.
     */
    public Service getServiceById(String serviceId) {
        ArrayList<Service> services = getServices();
        if (services == null || services.size() == 0)
            return null;
        for (Service service : services) {
            if (service.getId().equalsIgnoreCase(serviceId)) {
                return service;
            }
        }
        return null;
    }

    public ArrayList<Service> getServices() {
        return services;
    }

    public User getUser() {
        return user;
    }

    /**
     * Runs the address, then card, then car updates, each started inside the previous callback, so
     * the requests never overlap. The listener is called after the car update even if any request
     * failed.
     */
    public void loadData(final Interfaces.EmptyInterface listener) {
        updateAddresses(new Interfaces.EmptyInterface() {
            @Override
            public void callback() {
                updateCards(new Interfaces.EmptyInterface() {
                    @Override
                    public void callback() {
                        updateCars(new Interfaces.EmptyInterface() {
                            @Override
                            public void callback() {
                                listener.callback();
                            }
                        });
                    }
                });
            }
        });
    }

    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }

    public void setCards(ArrayList<CreditCard> cards) {
        this.cards = cards;
    }

    public void setCars(ArrayList<Car> cars) {
        this.cars = cars;
    }

    public void setServices(ArrayList<Service> services) {
        this.services = services;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void updateAddresses(final Interfaces.EmptyInterface listener) {
        UserWs.getUserAddresses(new Interfaces.GetUserAddressesInterface() {
            @Override
            public void callback(Boolean success, ArrayList<Address> addresses) {
                // Only a null list is skipped, which keeps the previous cache; an empty list
                // replaces it. The success flag is not checked.
                if (addresses != null)
                    Manager.shared().setAddresses(addresses);
                // Called whether or not data arrived, so the chain in loadData always continues.
                listener.callback();
            }
        });
    }

    public void updateCards(final Interfaces.EmptyInterface listener) {
        Card.getAll(new Interfaces.GetCreditCardsInterface() {
            @Override
            public void callback(Boolean success, ArrayList<CreditCard> cards) {
                if (cards != null)
                    Manager.shared().setCards(cards);
                listener.callback();
            }
        });

    }

    public void updateCars(final Interfaces.EmptyInterface listener) {
        CarWs.getAll(new Interfaces.GetAllCarsInterface() {
            @Override
            public void callback(Boolean success, ArrayList<Car> cars) {
                if (cars != null)
                    Manager.shared().setCars(cars);
                listener.callback();
            }
        });

    }

    /**
     * Services are refreshed only here; loadData does not call this.
     */
    public void updateServices(final Interfaces.EmptyInterface listener) {
        ServiceWs.getAll(new Interfaces.GetAllServicesInterface() {
            @Override
            public void callback(Boolean success, ArrayList<Service> services) {
                if (services != null)
                    Manager.shared().setServices(services);
                listener.callback();
            }
        });

    }

}
