/*
 * Static helpers that send account and saved-address requests to the server and report each result
 * through a listener callback. Each method opens an HttpURLConnection to an endpoint from
 * Configuration and sets its connect timeout and HTTP method. It builds a JSON body where one is
 * needed and hands the connection to a BaseRequest or BaseRequestArray, whose callback checks the
 * reply. Replies become a boolean, a message or a list of Address objects, and any exception is
 * logged and reported as failure. The shared Manager holds session state: login stores the User
 * there, update reads that user's client id and address, and addAddress appends to its address
 * list.
 */
package com.garvevo.takemycar.model.network.user;

import android.util.Log;

import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.network.request.BaseRequest;
import com.garvevo.takemycar.model.network.request.BaseRequestArray;
import com.garvevo.takemycar.model.objects.Address;
import com.garvevo.takemycar.model.objects.User;
import com.garvevo.takemycar.model.utils.Configuration;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserWs {

    /**
     * Posts the email and password as JSON. The listener gets (true, null) once a User built from
     * the reply is stored in Manager, or false with a message meant for the user.
     */
    public static void loginUser(String email, String password, final Interfaces.LoginUserInterface listener) {
        try {
            URL url = new URL(Configuration.loginEndoint);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.POST.toString());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", email);
            jsonObject.put("password", password);

            BaseRequest request = new BaseRequest(jsonObject, false, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean success, JSONObject response) {
                    try {
                        // A transport failure, a null reply and a reply without status all give
                        // the same generic message, so the caller cannot tell them apart.
                        if (!success){
                            listener.callback(false,"There was an error validating your credentials");
                            return;
                        }
                        if (response == null){
                            listener.callback(false,"There was an error validating your credentials");
                            return;
                        }
                        if (!response.has("status")){
                            listener.callback(false,"There was an error validating your credentials");
                            return;
                        }

                        // Only a status of not_logged, compared ignoring case, gives the
                        // wrong-credentials message. Any other status goes on to look for the
                        // client object.
                        if (response.getString("status").equalsIgnoreCase("not_logged")){
                            listener.callback(false,"Wrong email or password");
                            return;
                        }

                        if (!response.has("client")){
                            listener.callback(false,"There was an error validating your credentials");
                            return;
                        }

                        // The nested client object becomes the User. session_token is optional:
                        // without it the login still succeeds, but setToken is never called.
                        User user = new User(response.getJSONObject("client"));
                        if (response.has("session_token"))
                            user.setToken(response.getString("session_token"));

                        // The user is stored before the listener hears success, so code inside the
                        // listener can read Manager.shared().getUser() at once.
                        Manager.shared().setUser(user);
                        listener.callback(true,null);
                    } catch (Exception exception){
                        // A JSON type error, such as a status or client value of the wrong type,
                        // lands here and gets the generic message.
                        Log.e(Configuration.TAG,exception.getLocalizedMessage());
                        listener.callback(false,"There was an error validating your credentials");
                    }
                }
            });

            request.execute(urlConnection);
        } catch (Exception exception) {
            // Errors before or during execute, such as a malformed endpoint URL or a failed
            // openConnection, report false with a null message. The reply path always supplies
            // text.
            listener.callback(false,null);
            Log.e(Configuration.TAG, exception.getLocalizedMessage());
        }
    }

    /**
     * Posts the email and reports success only when the reply's status equals sent, ignoring case.
     */
    public static void recoverPass(String email, final Interfaces.SuccessInterface listener) {
        try {
            URL url = new URL(Configuration.RecoverPass);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.POST.toString());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", email);

            BaseRequest request = new BaseRequest(jsonObject, false, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean success, JSONObject response) {
                    try {
                        if (!success){
                            listener.callback(false);
                            return;
                        }
                        if (response == null){
                            listener.callback(false);
                            return;
                        }
                        if (!response.has("status")){
                            listener.callback(false);
                            return;
                        }

                        if (response.getString("status").equalsIgnoreCase("sent")){
                            listener.callback(true);
                            return;
                        }

                        // Reached for any status other than sent, e.g. a status of error, which
                        // counts as failure.
                        listener.callback(false);
                    } catch (Exception exception){
                        Log.e(Configuration.TAG,exception.getLocalizedMessage());
                        listener.callback(false);
                    }
                }
            });

            request.execute(urlConnection);
        } catch (Exception exception) {
            listener.callback(false);
            Log.e(Configuration.TAG, exception.getLocalizedMessage());
        }
    }

    /**
     * Posts the account and home-address fields as JSON. Success means the reply carries a
     * client_id key. The new user is not stored in Manager, so no session exists until loginUser
     * succeeds.
     */
    public static void register(String fullname, String email, String phone, String password, String address, String city, String state, String zipcode, final Interfaces.SuccessInterface listener) {
        try {
            URL url = new URL(Configuration.RegisterUser);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.POST.toString());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fullname", fullname);
            jsonObject.put("email", email);
            jsonObject.put("password", password);
            jsonObject.put("address", address);
            jsonObject.put("state", state);
            jsonObject.put("city", city);
            jsonObject.put("zipcode", zipcode);

            // false is passed as BaseRequest's second argument, as in loginUser and recoverPass.
            // The calls that act on a logged-in account pass true.
            BaseRequest request = new BaseRequest(jsonObject, false, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean success, JSONObject response) {
                    try {
                        if (!success){
                            listener.callback(false);
                            return;
                        }
                        if (response == null){
                            listener.callback(false);
                            return;
                        }
                        // The key's presence alone decides success. Its value is never read, so a
                        // client_id of JSON null still counts.
                        if (!response.has("client_id")){
                            listener.callback(false);
                            return;
                        }
                        listener.callback(true);
                    } catch (Exception exception){
                        Log.e(Configuration.TAG,exception.getLocalizedMessage());
                        listener.callback(false);
                    }
                }
            });

            request.execute(urlConnection);
        } catch (Exception exception) {
            listener.callback(false);
            Log.e(Configuration.TAG, exception.getLocalizedMessage());
        }
    }

    /**
     * Posts the edited name and email together with the address fields copied from the stored
     * User, so the address part of the body repeats what Manager already holds.
     */
    public static void update(String fullname, String email, String phone, final String password, final Interfaces.SuccessInterface listener) {
        try {
            // The client id comes from the stored User and is joined with a slash, e.g. a
            // RegisterUser base and id 42 give base/42. If getUser returns null, the resulting
            // exception is caught below and reported as false.
            URL url = new URL(String.format(Locale.getDefault(),"%s/%s",Configuration.RegisterUser,Manager.shared().getUser().getClientId()));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.POST.toString());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fullname", fullname);
            jsonObject.put("email", email);
            jsonObject.put("address", Manager.shared().getUser().getAddress());
            jsonObject.put("state", Manager.shared().getUser().getState());
            jsonObject.put("city", Manager.shared().getUser().getCity());
            jsonObject.put("zipcode", Manager.shared().getUser().getZipcode());
            // Password is added only when non-null, so passing null leaves the key out of the
            // body. An empty string is still sent.
            if (password != null)
                jsonObject.put("password", password);

            BaseRequest request = new BaseRequest(jsonObject, true, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean success, JSONObject response) {
                    try {
                        if (!success){
                            listener.callback(false);
                            return;
                        }
                        if (response == null){
                            listener.callback(false);
                            return;
                        }
                        // Success is judged by client_id alone. The User held in Manager is not
                        // updated with the new name or email here, so callers that need the new
                        // values must set them themselves.
                        if (!response.has("client_id")){
                            listener.callback(false);
                            return;
                        }
                        listener.callback(true);
                    } catch (Exception exception){
                        Log.e(Configuration.TAG,exception.getLocalizedMessage());
                        listener.callback(false);
                    }
                }
            });

            request.execute(urlConnection);
        } catch (Exception exception) {
            listener.callback(false);
            Log.e(Configuration.TAG, exception.getLocalizedMessage());
        }
    }

    /**
     * Sends a GET with no body and builds one Address per array element, keeping the server's
     * order. An empty array gives success with an empty list. The list is handed to the listener
     * but not stored in Manager.
     */
    public static void getUserAddresses(final Interfaces.GetUserAddressesInterface listener) {
        try {
            URL url = new URL(Configuration.GetUserAdresses);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.GET.toString());

            BaseRequestArray request = new BaseRequestArray(null, true, new Interfaces.GeneralInterfaceJsonArray() {
                @Override
                public void callback(Boolean success, JSONArray response) {
                    try {
                        if (!success){
                            listener.callback(false,null);
                            return;
                        }
                        if (response == null){
                            listener.callback(false,null);
                            return;
                        }

                        ArrayList<Address> addresses = new ArrayList<>();
                        // getJSONObject throws if an element is not an object. The whole call then
                        // reports false with a null list, not the elements parsed so far.
                        for (int i = 0; i < response.length(); i++){
                            addresses.add(new Address(response.getJSONObject(i)));
                        }

                        listener.callback(true,addresses);
                    } catch (Exception exception){
                        Log.e(Configuration.TAG,exception.getLocalizedMessage());
                        listener.callback(false,null);
                    }
                }
            });

            request.execute(urlConnection);
        } catch (Exception exception) {
            listener.callback(false, null);
            Log.e(Configuration.TAG, exception.getLocalizedMessage());
        }
    }

    /**
     * Posts a new address to the same endpoint used for listing. On success it appends the parsed
     * Address to Manager's address list, so screens reading that list see the entry without
     * refetching.
     */
    public static void addAddress(String title, String address,String city,String state,String zipcode, final Interfaces.SuccessInterface listener) {
        try {
            URL url = new URL(Configuration.GetUserAdresses);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.POST.toString());
            JSONObject jsonObject = new JSONObject() ;
            jsonObject.put("title",title);
            jsonObject.put("address",address);
            jsonObject.put("city", city);
            jsonObject.put("state", state);
            jsonObject.put("zipcode", zipcode);

            BaseRequest baseRequest = new BaseRequest(jsonObject, true, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean success, JSONObject response) {
                    try {
                        if (!success){
                            listener.callback(false);
                            return;
                        }
                        if (response == null){
                            listener.callback(false);
                            return;
                        }
                        // The reply must include client_address_id. The whole reply object, not a
                        // nested one, is passed to the Address constructor.
                        if (!response.has("client_address_id")){
                            listener.callback(false);
                            return;
                        }

                        Address userAddress = new Address(response);
                        // Appended only after parsing succeeds. There is no duplicate check, so
                        // adding the same address twice stores two entries.
                        Manager.shared().getAddresses().add(userAddress);
                        listener.callback(true);
                    } catch (Exception exception){
                        Log.e(Configuration.TAG,exception.getLocalizedMessage());
                        listener.callback(false);
                    }
                }
            });

            baseRequest.execute(urlConnection);
        } catch (Exception exception) {
            listener.callback(false);
            Log.e(Configuration.TAG, exception.getLocalizedMessage());
        }
    }

    public static void updateAddress(String addressId, String title, String address, String city, String state, String zipcode, final Interfaces.SuccessInterface listener) {
        try {
            // The address id is joined with a slash, e.g. id 7 gives GetUserAdresses/7. A null
            // addressId becomes the text null in the path.
            URL url = new URL(Configuration.GetUserAdresses+"/"+addressId);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(Configuration.timeOut);
            // PUT replaces the listed fields, and success needs client_address_id in the reply.
            // The matching entry in Manager's address list is left unchanged.
            urlConnection.setRequestMethod(Configuration.HTTPMethod.PUT.toString());
            JSONObject jsonObject = new JSONObject() ;
            jsonObject.put("title",title);
            jsonObject.put("address",address);
            jsonObject.put("city", city);
            jsonObject.put("state", state);
            jsonObject.put("zipcode", zipcode);

            BaseRequest baseRequest = new BaseRequest(jsonObject, true, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean success, JSONObject response) {
                    try {
                        if (!success){
                            listener.callback(false);
                            return;
                        }
                        if (response == null){
                            listener.callback(false);
                            return;
                        }
                        if (!response.has("client_address_id")){
                            listener.callback(false);
                            return;
                        }

                        listener.callback(true);
                    } catch (Exception exception){
                        Log.e(Configuration.TAG,exception.getLocalizedMessage());
                        listener.callback(false);
                    }
                }
            });

            baseRequest.execute(urlConnection);
        } catch (Exception exception) {
            listener.callback(false);
            Log.e(Configuration.TAG, exception.getLocalizedMessage());
        }
    }

    /**
     * Sends DELETE with no body to the same id-based URL form as updateAddress. It succeeds only
     * when status equals deleted, ignoring case. Manager's address list is not changed here.
     */
    public static void deleteAddress(String addressId, final Interfaces.SuccessInterface listener) {
        try {
            URL url = new URL(String.format(Locale.getDefault(),"%s/%s",Configuration.GetUserAdresses,addressId));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.DELETE.toString());

            BaseRequest baseRequest = new BaseRequest(null, true, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean success, JSONObject response) {
                    try {
                        if (!success){
                            listener.callback(false);
                            return;
                        }
                        if (response == null){
                            listener.callback(false);
                            return;
                        }
                        if (!response.has("status")){
                            listener.callback(false);
                            return;
                        }

                        // Any other status reports false, just as a missing one does above.
                        if (response.getString("status").equalsIgnoreCase("deleted")){
                            listener.callback(true);
                        } else {
                            listener.callback(false);
                        }
                    } catch (Exception exception){
                        Log.e(Configuration.TAG,exception.getLocalizedMessage());
                        listener.callback(false);
                    }
                }
            });

            baseRequest.execute(urlConnection);
        } catch (Exception exception) {
            listener.callback(false);
            Log.e(Configuration.TAG, exception.getLocalizedMessage());
        }
    }
}
