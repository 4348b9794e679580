/*
 * Static calls to the app's remote service endpoints: creating a service order, adding
 * sub-services, booking, paying, changing status, and fetching lists of services, addresses and
 * sub-services. Each method opens an HttpURLConnection with the configured connect timeout and
 * HTTP verb. It hands an optional JSON body and a response callback to BaseRequest (one JSON
 * object back) or BaseRequestArray (a JSON array back), then calls execute. Callbacks turn the raw
 * response into a boolean, an id or a list of model objects for the caller's listener, and
 * failures reach the listener as false with a null payload. The add method takes its whole payload
 * from the shared AddServiceManager, so that state must be filled in before the call.
 */
package com.garvevo.takemycar.model.network.services;

import android.util.Log;

import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.request.BaseRequest;
import com.garvevo.takemycar.model.network.request.BaseRequestArray;
import com.garvevo.takemycar.model.objects.Address;
import com.garvevo.takemycar.model.objects.ClientService;
import com.garvevo.takemycar.model.objects.Service;
import com.garvevo.takemycar.model.objects.SubService;
import com.garvevo.takemycar.model.utils.AddServiceManager;
import com.garvevo.takemycar.model.utils.Configuration;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; every method is static. Results go only to the listener passed in,
 * never through a return value, so callers must put any follow-up work inside their listener.
 */
public class ServiceWs {

    /**
     * Add new service
     * @param listener Interfaces.LoginUserInterface
     */
    public static void add(final Interfaces.LoginUserInterface listener) {
        // Takes no order data as arguments; everything comes from AddServiceManager.shared().
        // Selected service, car, pickup, drop-off and billing addresses, both dates and the card
        // must all be set first, or a getter returns null, the dereference throws, and the outer
        // catch reports false before any request is sent.
        try {
            // The GetFutureServices URL serves three roles here: POST creates an order (this
            // method), GET lists future services, and PUT on URL + "/" + id changes a service's
            // status (delete, setServiceNotPaid, setServicePending).
            URL requestUrl = new URL(Configuration.GetFutureServices);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            // Only the connect timeout is set. No read timeout is configured in this class.
            connection.setConnectTimeout(Configuration.timeOut);
            connection.setRequestMethod(Configuration.HTTPMethod.POST.toString());

            // Date.getTime() gives milliseconds and the server field is in whole seconds, so
            // integer division drops the remainder: 90500 ms becomes "90". Locale.US keeps the
            // digits ASCII whatever the device locale is.
            String pickupDateInteger = String.format(Locale.US, "%d", (AddServiceManager.shared().getPickUpDate().getTime() / 1000L));
            String dropDateInteger = String.format(Locale.US, "%d", (AddServiceManager.shared().getDropOffDate().getTime() / 1000L));

            String addressId;
            // The station chosen in the gas or provider step. A drop off has no station step, so
            // it sends the billing address.
            Address station = AddServiceManager.shared().getStationAddress() != null ? AddServiceManager.shared().getStationAddress() : AddServiceManager.shared().getBillingAddress();

            // The prefix tells the server which address table the id belongs to. With a station
            // address id of 42 the result is "cl_42" when the service flag marks it as the user's
            // own address, and "tmc_42" otherwise. If both station and billing address are null,
            // getAddressId throws and the outer catch reports failure.
            if(AddServiceManager.shared().isServiceIsUserAddress()){
                addressId = "cl_"+station.getAddressId();
            } else {
                addressId = "tmc_"+station.getAddressId();
            }


            // org.json's put with a null value removes the key instead of storing null. That is
            // why the optional fields below are swapped for "" when null: the key is always sent,
            // just empty.
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("service_id", AddServiceManager.shared().getSelectedService().getId());
            jsonBody.put("car_id", AddServiceManager.shared().getSelectedCar().getId());
            // Address ids are sent as they are, without the cl_/tmc_ prefix that
            // service_address_id gets.
            jsonBody.put("pick_up_address_id", AddServiceManager.shared().getPickupAddress().getAddressId());
            jsonBody.put("pick_up_time", pickupDateInteger);
            jsonBody.put("pick_up_key_location", AddServiceManager.shared().getPickUpKeysLocation() == null? "": AddServiceManager.shared().getPickUpKeysLocation());
            jsonBody.put("drop_off_address_id", AddServiceManager.shared().getDropOffAddress().getAddressId());
            jsonBody.put("drop_off_time", dropDateInteger);
            jsonBody.put("drop_off_key_location", AddServiceManager.shared().getDropoffKeysLocation() == null? "":AddServiceManager.shared().getDropoffKeysLocation());
            // The extra option goes out as the string "1" or "0", not as a JSON boolean.
            jsonBody.put("extra", AddServiceManager.shared().getExtraOption() ? "1" : "0");
            jsonBody.put("gas_type", AddServiceManager.shared().getGasType() == null? "": AddServiceManager.shared().getGasType());
            jsonBody.put("gas_amount", AddServiceManager.shared().getGasAmount() == null? "": AddServiceManager.shared().getGasAmount());
            jsonBody.put("service_address_id", addressId);
            // No null guard here, so if the billing name is null the bill_name key is left out of
            // the body altogether.
            jsonBody.put("bill_name", AddServiceManager.shared().getBillingName());
            jsonBody.put("bill_address", AddServiceManager.shared().getBillingAddress().getAddressId());
            jsonBody.put("client_cc_id", AddServiceManager.shared().getSelectedCard().getId());

            // The callback checks three things in order, and any failure gives (false, null): the
            // request finished, a JSON object came back, and it holds client_service_id.
            final BaseRequest baseRequest = new BaseRequest(jsonBody, true,
                    new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean complete, JSONObject jsonObject) {
                    try {
                        if (!complete) {
                            listener.callback(false, null);
                        } else if (jsonObject == null) {
                            listener.callback(false, null);
                        } else if (!jsonObject.has("client_service_id")) {
                            listener.callback(false, null);
                        } else {
                            // getString passes the new id on as a String. It is the kind of value
                            // addSubService takes as its clientServiceId.
                            listener.callback(true, jsonObject.getString("client_service_id"));
                        }
                    } catch (Exception ex) {
                        // A parse error or an exception thrown inside the listener's success call
                        // ends up here. The error is logged and the listener is called with false.
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false, null);
                    }
                }
            });
            // openConnection does not contact the server. The request is sent only once
            // BaseRequest.execute runs with the prepared connection and body.
            baseRequest.execute(connection);

        } catch (Exception e) {
            // Catches failures before execution: a malformed URL, a connection setup error, a JSON
            // put error, or a null from AddServiceManager. In this block the listener is told
            // before the error is logged.
            listener.callback(false, null);
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Add subService to current service
     * @param clientServiceId String
     * @param vehicleSubServiceId String
     * @param listener Interfaces.SuccessInterface
     */
    public static void addSubService(
            final String clientServiceId,
            final String vehicleSubServiceId,
            final Interfaces.SuccessInterface listener
    ) {
        try {
            // Links one sub-service to an existing client service. Both ids are sent exactly as
            // the caller passes them.
            URL requestUrl = new URL(Configuration.InsertSubService);

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("client_service_id", clientServiceId);
            jsonBody.put("vehicle_sub_service_id", vehicleSubServiceId);

            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(Configuration.timeOut);
            connection.setRequestMethod(Configuration.HTTPMethod.POST.toString());

            final BaseRequest request = new BaseRequest(jsonBody, true, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean complete, JSONObject jsonObject) {
                    try {
                        if (!complete) {
                            listener.callback(false);
                        } else if (jsonObject == null) {
                            listener.callback(false);
                        } else if (!jsonObject.has("vehicle_sub_service_id")) {
                            listener.callback(false);
                        } else {
                            listener.callback(true);
                        }
                    } catch (Exception ex) {
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false);
                    }
                }
            });
            // The result comes back through SuccessInterface as a bare boolean, with no id or
            // data.
            request.execute(connection);
        } catch (Exception e) {
            listener.callback(false);
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Request booking of a service
     * @param pickUpTime
     * @param listener
     */
    public static void booking(
            final String pickUpTime,
            final Interfaces.SuccessInterface listener
    ) {
        // A GET with no body. The pickup time is the only input, and it is appended to
        // BookingService to form the whole URL.
        try {
            // pickUpTime is appended as-is, with no separator or encoding added here. It must
            // already fit straight into the query.
            URL requestUrl = new URL(Configuration.BookingService + pickUpTime);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(Configuration.timeOut);
            connection.setRequestMethod(Configuration.HTTPMethod.GET.toString());

            // The null first argument means no JSON body goes with this GET.
            final BaseRequest baseRequest = new BaseRequest(null, true, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean complete, JSONObject jsonObject) {
                    try {
                        if (!complete) {
                            listener.callback(false);
                        } else if (jsonObject == null) {
                            listener.callback(false);
                        } else if (!jsonObject.has("status")) {
                            listener.callback(false);
                        } else {
                            // Success depends on the status value, not just its presence. "ok" or
                            // "OK" give true, any other string such as "busy" gives false, and a
                            // missing key also gives false.
                            String status = jsonObject.getString("status");
                            listener.callback(status.equalsIgnoreCase("ok"));
                        }
                    } catch (Exception ex) {
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false);
                    }
                }
            });
            baseRequest.execute(connection);

        } catch (Exception e) {
            listener.callback(false);
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Delete current service
     * @param serviceId String
     * @param listener Interfaces.SuccessInterface
     */
    public static void delete(
            final String serviceId,
            final Interfaces.SuccessInterface listener
    ) {
        // Despite the name, this sends no HTTP DELETE. It PUTs status "canceled" to the service's
        // own URL, so the record stays on the server with a changed status.
        try {
            // serviceId is joined with a slash and no encoding: an id of 7 gives GetFutureServices
            // + "/7".
            URL requestUrl = new URL(Configuration.GetFutureServices + "/" + serviceId);

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("status", "canceled");

            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(Configuration.timeOut);
            connection.setRequestMethod(Configuration.HTTPMethod.PUT.toString());

            final BaseRequest baseRequest = new BaseRequest(jsonBody, true, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean complete, JSONObject jsonObject) {
                    try {
                        if (!complete) {
                            listener.callback(false);
                        } else if (jsonObject == null) {
                            listener.callback(false);
                        } else if (!jsonObject.has("service_id")) {
                            listener.callback(false);
                        } else {
                            listener.callback(true);
                        }
                    } catch (Exception ex) {
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false);
                    }
                }
            });
            baseRequest.execute(connection);

        } catch (Exception e) {
            listener.callback(false);
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Get all services
     * @param listener Interfaces.GetAllServicesInterface
     */
    public static void getAll(final Interfaces.GetAllServicesInterface listener) {
        // Reads the full catalogue of services as a JSON array. It takes no parameters and sends
        // no body.
        try {
            URL requestUrl = new URL(Configuration.GetServices);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(Configuration.timeOut);
            connection.setRequestMethod(Configuration.HTTPMethod.GET.toString());

            // BaseRequestArray is the array-returning counterpart of BaseRequest, and its callback
            // receives a JSONArray instead of a JSONObject.
            final BaseRequestArray baseRequest = new BaseRequestArray(null, true, new Interfaces.GeneralInterfaceJsonArray() {
                @Override
                public void callback(Boolean complete, JSONArray jsonArray) {
                    try {
                        if (!complete) {
                            listener.callback(false, null);
                        } else if (jsonArray == null) {
                            listener.callback(false, null);
                        } else {
                            // An empty array is not a failure: it gives (true, empty list). Only a
                            // null array or an incomplete request gives (false, null).
                            ArrayList<Service> array = new ArrayList<>();

                            // Every element must be a JSON object the Service constructor accepts.
                            // One bad element throws, the whole list is dropped, and the catch
                            // reports (false, null) rather than a partial list.
                            for (int i=0; i < jsonArray.length(); i++){
                                array.add(new Service(jsonArray.getJSONObject(i)));
                            }

                            listener.callback(true, array);
                        }
                    } catch (Exception ex) {
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false, null);
                    }
                }
            });
            baseRequest.execute(connection);

        } catch (Exception e) {
            listener.callback(false, null);
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Get User current services
     * @param listener Interfaces.GetClientServicesInterface
     */
    public static void getCurrentServices(final Interfaces.GetClientServicesInterface listener){
        try {
            // Same shape as getFutureServices and getHistory. Only the endpoint differs, and each
            // element is parsed into a ClientService.
            URL requestUrl = new URL(Configuration.GetCurrentServices);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(Configuration.timeOut);
            connection.setRequestMethod(Configuration.HTTPMethod.GET.toString());

            final BaseRequestArray baseRequest = new BaseRequestArray(null, true, new Interfaces.GeneralInterfaceJsonArray() {
                @Override
                public void callback(Boolean complete, JSONArray jsonArray) {
                    try {
                        if (!complete) {
                            listener.callback(false, null);
                        } else if (jsonArray == null) {
                            listener.callback(false, null);
                        } else {
                            ArrayList<ClientService> array = new ArrayList<>();

                            for (int i=0; i < jsonArray.length(); i++){
                                array.add(new ClientService(jsonArray.getJSONObject(i)));
                            }

                            listener.callback(true, array);
                        }
                    } catch (Exception ex) {
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false, null);
                    }
                }
            });
            baseRequest.execute(connection);

        } catch (Exception e) {
            listener.callback(false, null);
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Get User future services
     * @param listener Interfaces.GetClientServicesInterface
     */
    public static void getFutureServices(final Interfaces.GetClientServicesInterface listener) {
        try {
            // A GET on the same URL that add POSTs to and the status methods PUT to, so it returns
            // the orders those calls create and update.
            URL requestUrl = new URL(Configuration.GetFutureServices);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(Configuration.timeOut);
            connection.setRequestMethod(Configuration.HTTPMethod.GET.toString());

            final BaseRequestArray baseRequest = new BaseRequestArray(null, true, new Interfaces.GeneralInterfaceJsonArray() {
                @Override
                public void callback(Boolean complete, JSONArray jsonArray) {
                    try {
                        if (!complete) {
                            listener.callback(false, null);
                        } else if (jsonArray == null) {
                            listener.callback(false, null);
                        } else {
                            ArrayList<ClientService> array = new ArrayList<>();

                            for (int i=0; i < jsonArray.length(); i++){
                                array.add(new ClientService(jsonArray.getJSONObject(i)));
                            }

                            listener.callback(true, array);
                        }
                    } catch (Exception ex) {
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false, null);
                    }
                }
            });
            baseRequest.execute(connection);

        } catch (Exception e) {
            listener.callback(false, null);
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Get user services history
     * @param listener Interfaces.GetClientServicesInterface
     */
    public static void getHistory(final Interfaces.GetClientServicesInterface listener) {
        try {
            // History uses its own endpoint. Each element is converted to a ClientService exactly
            // as in the current and future lists.
            URL requestUrl = new URL(Configuration.ClientServicesHistory);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(Configuration.timeOut);
            connection.setRequestMethod(Configuration.HTTPMethod.GET.toString());

            final BaseRequestArray baseRequest = new BaseRequestArray(null, true, new Interfaces.GeneralInterfaceJsonArray() {
                @Override
                public void callback(Boolean complete, JSONArray jsonArray) {
                    try {
                        if (!complete) {
                            listener.callback(false, null);
                        } else if (jsonArray == null) {
                            listener.callback(false, null);
                        } else {
                            ArrayList<ClientService> array = new ArrayList<>();

                            for (int i=0; i < jsonArray.length(); i++){
                                array.add(new ClientService(jsonArray.getJSONObject(i)));
                            }

                            listener.callback(true, array);
                        }
                    } catch (Exception ex) {
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false, null);
                    }
                }
            });
            baseRequest.execute(connection);

        } catch (Exception e) {
            listener.callback(false, null);
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Method to get address data from a service
     * @param serviceId String
     * @param listener Interfaces.GetUserAddressesInterface
     */
    public static void getServiceAddress(final String serviceId, final Interfaces.GetUserAddressesInterface listener) {
        try {
            // serviceId goes straight into the query string without URL encoding, so it must not
            // contain characters such as & or spaces.
            URL requestUrl = new URL(Configuration.GetServices + "/address?service_id=" + serviceId);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(Configuration.timeOut);
            connection.setRequestMethod(Configuration.HTTPMethod.GET.toString());

            final BaseRequestArray baseRequest = new BaseRequestArray(null, true, new Interfaces.GeneralInterfaceJsonArray() {
                @Override
                public void callback(Boolean complete, JSONArray jsonArray) {
                    try {
                        if (!complete) {
                            listener.callback(false, null);
                        } else if (jsonArray == null) {
                            listener.callback(false, null);
                        } else {
                            ArrayList<Address> array = new ArrayList<>();

                            for (int i=0; i < jsonArray.length(); i++){
                                array.add(new Address(jsonArray.getJSONObject(i)));
                            }

                            listener.callback(true, array);
                        }
                    } catch (Exception ex) {
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false, null);
                    }
                }
            });
            baseRequest.execute(connection);

        } catch (Exception e) {
            listener.callback(false, null);
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Get subservices from a current service
     * @param serviceId
     * @param listener Interfaces.GetSubServices
     */
    public static void getSubServices(final String serviceId, final Interfaces.GetSubServices listener){
        try {
            // serviceId is concatenated to GetSubServices with no separator, so that base URL must
            // already end in whatever the id has to follow.
            URL requestUrl = new URL(Configuration.GetSubServices + serviceId);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(Configuration.timeOut);
            connection.setRequestMethod(Configuration.HTTPMethod.GET.toString());

            final BaseRequestArray baseRequest = new BaseRequestArray(null, true, new Interfaces.GeneralInterfaceJsonArray() {
                @Override
                public void callback(Boolean complete, JSONArray jsonArray) {
                    try {
                        if (!complete) {
                            listener.callback(false, null);
                        } else if (jsonArray == null) {
                            listener.callback(false, null);
                        } else {
                            // An empty array gives (true, empty list). One element that fails to
                            // parse gives (false, null) for the whole call.
                            ArrayList<SubService> array = new ArrayList<>();

                            for (int i=0; i < jsonArray.length(); i++){
                                array.add(new SubService(jsonArray.getJSONObject(i)));
                            }

                            listener.callback(true, array);
                        }
                    } catch (Exception ex) {
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false, null);
                    }
                }
            });
            baseRequest.execute(connection);

        } catch (Exception e) {
            listener.callback(false, null);
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Pay for a service
     * @param serviceId String
     * @param token String
     * @param amount String
     * @param listener Interfaces.SuccessInterface
     */
    public static void pay(
            final String serviceId,
            final String token,
            final String amount,
            final Interfaces.SuccessInterface listener
    ) {

        try {
            // POSTs a payment for one service. All three values are passed through as strings, and
            // none of them is checked or converted here.
            URL requestUrl = new URL(Configuration.PaymentService);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(Configuration.timeOut);
            connection.setRequestMethod(Configuration.HTTPMethod.POST.toString());

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("service_id", serviceId);
            // The token and amount are sent exactly as the caller supplies them; this method does
            // no formatting of the amount.
            jsonBody.put("token", token);
            jsonBody.put("amount", amount);

            final BaseRequest request = new BaseRequest(jsonBody, true, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean complete, JSONObject jsonObject) {
                    try {
                        if (!complete) {
                            listener.callback(false);
                        } else if (jsonObject == null) {
                            listener.callback(false);
                        } else if (!jsonObject.has("status")) {
                            listener.callback(false);
                        } else {
                            // As in booking, only a case-insensitive "ok" status counts as a
                            // successful payment.
                            String status = jsonObject.getString("status");
                            listener.callback(status.equalsIgnoreCase("ok"));
                        }
                    } catch (Exception ex) {
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        listener.callback(false);
                    }
                }
            });
            request.execute(connection);
        } catch (Exception e) {
            listener.callback(false);
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    /**
     * set service to not paid
     * @param serviceId String
     * @param listener Interfaces.SuccessInterface
     */
    public static void setServiceNotPaid(String serviceId, final Interfaces.SuccessInterface listener) {
        // Same request as delete with a different status value: a PUT of status "not_paid" to
        // GetFutureServices + "/" + serviceId.
        try {
            URL requestUrl = new URL(Configuration.GetFutureServices + "/" + serviceId);

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("status", "not_paid");

            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(Configuration.timeOut);
            connection.setRequestMethod(Configuration.HTTPMethod.PUT.toString());

            final BaseRequest baseRequest = new BaseRequest(jsonBody, true, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean complete, JSONObject jsonObject) {
                    try {
                        if (!complete) {
                            // Inside the response callback the listener may be null, and then the
                            // result is simply dropped.
                            if (listener != null)
                                listener.callback(false);
                        } else if (jsonObject == null) {
                            if (listener != null)
                                listener.callback(false);
                        } else if (!jsonObject.has("service_id")) {
                            if (listener != null)
                                listener.callback(false);
                        } else {
                            if (listener != null)
                                listener.callback(true);
                        }
                    } catch (Exception ex) {
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        if (listener != null)
                            listener.callback(false);
                    }
                }
            });
            baseRequest.execute(connection);

        } catch (Exception e) {
            // Setup failures reach the listener here, and unlike the callback this line does not
            // check it for null.
            listener.callback(false);
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Set service to pending
     * @param serviceId String
     * @param listener Interfaces.SuccessInterface
     */
    public static void setServicePending(String serviceId, final Interfaces.SuccessInterface listener) {
        try {
            // A PUT of status "pending" to the service's URL. Success needs only service_id in the
            // reply, as in delete and setServiceNotPaid.
            URL requestUrl = new URL(Configuration.GetFutureServices + "/" + serviceId);

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("status", "pending");

            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(Configuration.timeOut);
            connection.setRequestMethod(Configuration.HTTPMethod.PUT.toString());

            final BaseRequest baseRequest = new BaseRequest(jsonBody, true, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean complete, JSONObject jsonObject) {
                    try {
                        // As in setServiceNotPaid, each callback branch checks the listener for
                        // null before reporting.
                        if (!complete) {
                            if (listener != null)
                                listener.callback(false);
                        } else if (jsonObject == null) {
                            if (listener != null)
                                listener.callback(false);
                        } else if (!jsonObject.has("service_id")) {
                            if (listener != null)
                                listener.callback(false);
                        } else {
                            if (listener != null)
                                listener.callback(true);
                        }
                    } catch (Exception ex) {
                        Log.e(Configuration.TAG, ex.getLocalizedMessage());
                        if (listener != null)
                            listener.callback(false);
                    }
                }
            });
            baseRequest.execute(connection);

        } catch (Exception e) {
            // Setup errors are reported here before logging, the same order as in the other
            // methods' outer catch blocks.
            listener.callback(false);
            Log.e(Configuration.TAG, e.getLocalizedMessage());
        }
    }

}
