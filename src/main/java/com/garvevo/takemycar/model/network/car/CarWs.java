/*
 * Wraps the car-related HTTP calls. Each static method opens an HttpURLConnection to a URL from
 * Configuration and sets the connect timeout and HTTP verb. It optionally builds a JSON body, then
 * hands the connection to a BaseRequest or BaseRequestArray with an anonymous callback. That
 * callback turns the parsed response into a plain outcome for the caller's listener, reporting
 * false (and null for any payload) when the request failed, the body is missing, an expected key
 * is absent, or parsing throws. Add, edit, delete and list all use the Configuration.addCar base
 * URL, with the id appended as a path segment for edit and delete, and only addNewCar writes to
 * the shared Manager car list.
 */
package com.garvevo.takemycar.model.network.car;

import android.util.Log;

import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.network.request.BaseRequest;
import com.garvevo.takemycar.model.network.request.BaseRequestArray;
import com.garvevo.takemycar.model.objects.Car;
import com.garvevo.takemycar.model.objects.CarMake;
import com.garvevo.takemycar.model.objects.CarModel;
import com.garvevo.takemycar.model.utils.Configuration;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarWs {
    /**
     * Creates a car on the server; the listener receives true with the new car's id, or false with
     * null on any failure path.
     */
    public static void addNewCar(String make, String model, String plate, String year, String color, String type, final Interfaces.AddCarInterface listener){
        try {
            URL url = new URL(Configuration.addCar);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.POST.toString());

            // The JSON body carries make, model, plate, year and color as strings, exactly as
            // passed in.
            JSONObject object = new JSONObject();
            object.put("make",make);
            object.put("model",model);
            object.put("plate",plate);
            object.put("year",year);
            object.put("color",color);

            // The outer catch covers building the URL, opening the connection and filling the JSON
            // body; failures while interpreting the response are caught inside this callback
            // instead.
            BaseRequest request = new BaseRequest(object, true, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean success, JSONObject jsonObject) {
                    try {
                        // Checks run in order: transport failure, empty body, then a body without
                        // car_id, and each of them ends in false with null.
                        if (!success) {
                            listener.callback(false,null);
                        } else if (jsonObject == null) {
                            listener.callback(false,null);
                        } else if (!jsonObject.has("car_id")) {
                            listener.callback(false,null);
                        } else {
                            // The whole response object is handed to Car, not just car_id; if that
                            // constructor throws, the inner catch reports failure and nothing is
                            // added to the shared list.
                            Car car = new Car(jsonObject);

                            // Appending to the shared list before calling back means the listener
                            // already finds the new car in Manager.shared().getCars().
                            Manager.shared().getCars().add(car);

                            // The id reported is the one the constructed Car exposes through
                            // getId(), not a separate read of car_id.
                            listener.callback(true,car.getId());
                        }
                    }catch (Exception ex){
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false,null);
                    }
                }
            });
            request.execute(urlConnection);

        } catch (Exception ex) {
            // Any exception before the request is handed off still reaches the listener as false
            // with null, so the caller always gets an answer on this path.
            listener.callback(false,null);
            Log.e(Configuration.TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Deletes a car by id with an HTTP DELETE on the addCar base URL plus a path segment, e.g. id
     * 42 gives base/42; the listener gets only a boolean.
     */
    public static void delete(String carId, final Interfaces.SuccessInterface listener){
        try {
            // With only %s and String arguments, the default locale has no effect on the resulting
            // URL text.
            URL url = new URL(String.format(Locale.getDefault(),"%s/%s", Configuration.addCar, carId));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.DELETE.toString());

            BaseRequest request = new BaseRequest(null, true, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean success, JSONObject jsonObject) {
                    try {
                        if (!success) {
                            listener.callback(false);
                        } else if (jsonObject == null) {
                            listener.callback(false);
                        } else if (!jsonObject.has("status")) {
                            listener.callback(false);
                        } else {
                            String status = jsonObject.getString("status");

                            // Only a status of deleted in any letter case counts as success, e.g.
                            // Deleted or DELETED; any other status such as pending reports false,
                            // and Manager.shared().getCars() is left as it was.
                            if (status.equalsIgnoreCase("deleted")){
                                listener.callback(true);
                            } else {
                                listener.callback(false);
                            }
                        }
                    }catch (Exception ex){
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false);
                    }
                }
            });
            request.execute(urlConnection);

        } catch (Exception ex) {
            listener.callback(false);
            Log.e(Configuration.TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Updates a car with a PUT on the addCar base URL plus "/" + id, sending the same five fields
     * as addNewCar.
     */
    public static void editCar(String id, String make, String model, String plate, String year, String color, String type, final Interfaces.AddCarInterface listener){
        try {
            URL url = new URL(Configuration.addCar + "/" + id);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.PUT.toString());

            JSONObject object = new JSONObject();
            object.put("make",make);
            object.put("model",model);
            object.put("plate",plate);
            object.put("year",year);
            object.put("color",color);

            BaseRequest request = new BaseRequest(object, true, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean success, JSONObject jsonObject) {
                    try {
                        if (!success) {
                            listener.callback(false,null);
                        } else if (jsonObject == null) {
                            listener.callback(false,null);
                        } else if (!jsonObject.has("car_id")) {
                            listener.callback(false,null);
                        } else {
                            // The id reported is the car_id read from the response rather than the
                            // id passed in, and no cached Car object in Manager is changed here.
                            listener.callback(true,jsonObject.getString("car_id"));
                        }
                    }catch (Exception ex){
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false,null);
                    }
                }
            });
            request.execute(urlConnection);

        } catch (Exception ex) {
            listener.callback(false,null);
            Log.e(Configuration.TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Fetches the user's cars as a bare JSON array through BaseRequestArray and converts each
     * element into a Car; the result goes only to the listener, not into Manager.
     */
    public static void getAll(final Interfaces.GetAllCarsInterface listener){
        try {
            URL url = new URL(Configuration.addCar);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.GET.toString());

            BaseRequestArray request = new BaseRequestArray(null, true, new Interfaces.GeneralInterfaceJsonArray() {
                @Override
                public void callback(Boolean success, JSONArray jsonArray) {
                    try {
                        if (!success) {
                            listener.callback(false,null);
                        } else if (jsonArray == null) {
                            listener.callback(false,null);
                        } else {
                            // An empty array yields success with an empty list, not null.
                            ArrayList<Car> cars = new ArrayList<>();

                            // If any element is not a JSON object or fails to become a Car, the
                            // exception lands in the catch below and the whole call reports false
                            // with null, so no partial list is returned.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                cars.add(new Car(jsonArray.getJSONObject(i)));
                            }
                            listener.callback(true,cars);
                        }
                    }catch (Exception ex){
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false,null);
                    }
                }
            });
            request.execute(urlConnection);

        } catch (Exception ex) {
            listener.callback(false,null);
            Log.e(Configuration.TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Lists car makes from Configuration.GetAllMakers; unlike getAll, the response is an object
     * that wraps the array under the key Results.
     */
    public static void getMakers(final Interfaces.GetCarMakersInterface listener){
        try {
            URL url = new URL(Configuration.GetAllMakers);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.GET.toString());

            BaseRequest request = new BaseRequest(null, false, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean success, JSONObject jsonObject) {
                    try {
                        if (!success) {
                            listener.callback(false,null);
                        } else if (jsonObject == null) {
                            listener.callback(false,null);
                        } else if (!jsonObject.has("Results")) {
                            listener.callback(false,null);
                        } else {
                            // getJSONArray throws when Results is present but not an array, which
                            // the catch turns into false with null.
                            JSONArray data = jsonObject.getJSONArray("Results");

                            ArrayList<CarMake> results = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++){
                                // One malformed entry fails the whole list in the same way; an
                                // empty Results array gives success with an empty list.
                                results.add(new CarMake(data.getJSONObject(i)));
                            }

                            listener.callback(true,results);
                        }
                    }catch (Exception ex){
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false,null);
                    }
                }
            });
            request.execute(urlConnection);

        } catch (Exception ex) {
            listener.callback(false,null);
            Log.e(Configuration.TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Lists the models of one make, identified by makerId, using the same Results-wrapped parsing
     * as getMakers but producing CarModel objects.
     */
    public static void getModels(int makerId, final Interfaces.GetCarModelsInterface listener){
        try {
            // GetModelsForMaker is a format pattern, and String.format substitutes makerId into
            // it, in ASCII digits whatever the device's locale.
            URL url = new URL(String.format(Locale.US, Configuration.GetModelsForMaker, makerId));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.GET.toString());

            BaseRequest request = new BaseRequest(null, false, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean success, JSONObject jsonObject) {
                    try {
                        if (!success) {
                            listener.callback(false,null);
                        } else if (jsonObject == null) {
                            listener.callback(false,null);
                        } else if (!jsonObject.has("Results")) {
                            listener.callback(false,null);
                        } else {
                            // Parsing mirrors getMakers: a non-array Results or any entry that
                            // CarModel cannot build makes the callback report false with null.
                            JSONArray data = jsonObject.getJSONArray("Results");

                            ArrayList<CarModel> results = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++){
                                results.add(new CarModel(data.getJSONObject(i)));
                            }

                            listener.callback(true,results);
                        }
                    }catch (Exception ex){
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false,null);
                    }
                }
            });
            request.execute(urlConnection);

        } catch (Exception ex) {
            listener.callback(false,null);
            Log.e(Configuration.TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Uploads a base64-encoded image for a car as a POST to UploadCarImage; the listener receives
     * only a boolean.
     */
    public static void addCarPhoto(String carId, String imgBase64, final Interfaces.SuccessInterface listener){
        try {
            URL url = new URL(Configuration.UploadCarImage);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.POST.toString());

            // The body pairs the car id with the image string under the keys car_id and base64.
            JSONObject object = new JSONObject();
            object.put("car_id",carId);
            object.put("base64",imgBase64);

            BaseRequest request = new BaseRequest(object, true, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean success, JSONObject jsonObject) {
                    try {
                        if (!success) {
                            listener.callback(false);
                        } else if (jsonObject == null) {
                            listener.callback(false);
                        } else if (!jsonObject.has("car_id")) {
                            listener.callback(false);
                        } else {
                            listener.callback(true);
                        }
                    }catch (Exception ex){
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false);
                    }
                }
            });
            request.execute(urlConnection);

        } catch (Exception ex) {
            listener.callback(false);
            Log.e(Configuration.TAG, ex.getLocalizedMessage());
        }
    }
}
