package com.garvevo.takemycar.model.network.interfaces;

import com.garvevo.takemycar.model.objects.Address;
import com.garvevo.takemycar.model.objects.Car;
import com.garvevo.takemycar.model.objects.CarMake;
import com.garvevo.takemycar.model.objects.CarModel;
import com.garvevo.takemycar.model.objects.ClientService;
import com.garvevo.takemycar.model.objects.CreditCard;
import com.garvevo.takemycar.model.objects.Service;
import com.garvevo.takemycar.model.objects.SubService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Groups the network callback types and holds no state or behaviour of its own.
 */
public class Interfaces {
    /**
     * Callback for user login.
     */
    public interface LoginUserInterface {
        public void callback(Boolean success, String message);
    }

    /**
     * Simple callback that just returns success or not
     */
    public interface SuccessInterface {
        public void callback(Boolean success);
    }

    /**
     * Callback to get response from a request in JSONObject format
     */
    public interface GeneralInterface {
        /**
         * The request classes deliver a null response whenever success is false, so only read the
         * response after checking success.
         */
        public void callback(Boolean success, JSONObject response);
    }

    /**
     * Callback to get response from a request in JSONArray format
     */
    public interface GeneralInterfaceJsonArray {
        /**
         * Same rule as the object form: a null array arrives with success false, including when
         * the body parsed as an object instead of an array.
         */
        public void callback(Boolean success, JSONArray response);
    }

    /**
     * No parameter callback
     */
    public interface EmptyInterface {
        public void callback();
    }

    /**
     * Callback to get an array of credit cards
     */
    public interface GetCreditCardsInterface {
        /**
         * The Manager updaters check only that the list is non-null and ignore the success flag.
         */
        public void callback(Boolean success, ArrayList<CreditCard> cards);
    }

    /**
     * Callback to get an array of user addresses
     */
    public interface GetUserAddressesInterface {
        public void callback(Boolean success, ArrayList<Address> addresses);
    }

    /**
     * Callback to get an array of all cars.
     */
    public interface GetAllCarsInterface {
        public void callback(Boolean success, ArrayList<Car> cars);
    }

    /**
     * Callback to get all services
     */
    public interface GetAllServicesInterface {
        public void callback(Boolean success, ArrayList<Service> services);
    }

    /**
     * Callback to get car makers
     */
    public interface GetCarMakersInterface {
        public void callback(Boolean success, ArrayList<CarMake> makers);
    }

    /**
     * Callback to get car models
     */
    public interface GetCarModelsInterface {
        public void callback(Boolean success, ArrayList<CarModel> models);
    }

    /**
     * Callback to create car
     */
    public interface AddCarInterface {
        public void callback(Boolean success, String carId);
    }

    /**
     * Callback to get an array of client services
     */
    public interface GetClientServicesInterface {
        public void callback(Boolean success, ArrayList<ClientService> clientServices);
    }

    /**
     * Callback to get sub services
     */
    public interface GetSubServices {
        public void callback(Boolean success, ArrayList<SubService> subServices);
    }
}
