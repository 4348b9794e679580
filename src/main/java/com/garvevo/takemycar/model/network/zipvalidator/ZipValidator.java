/*
 * Asks the server whether a zip code is accepted, posting it as JSON to
 * Configuration.ZipCodeValidator and reducing the reply to a boolean for the listener.
 */
package com.garvevo.takemycar.model.network.zipvalidator;

import android.util.Log;

import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.request.BaseRequest;
import com.garvevo.takemycar.model.utils.Configuration;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ZipValidator {

    /**
     * True only when the reply has a status equal to ok, ignoring case. A transport failure, a
     * null reply, a missing or different status, or any exception all give false, so false does
     * not separate a rejected zip from a network error.
     */
    public static void validateZip(String zipcode, final Interfaces.SuccessInterface listener) {
        try {
            URL url = new URL(Configuration.ZipCodeValidator);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.POST.toString());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("zipcode", zipcode);

            // false is passed as the second BaseRequest argument, matching the login and
            // registration calls rather than the logged-in account calls.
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

                        if (response.getString("status").equalsIgnoreCase("ok")){
                            listener.callback(true);
                            return;
                        }

                        listener.callback(false);
                    } catch (Exception exception){
                        Log.e(Configuration.TAG,exception.getLocalizedMessage());
                        listener.callback(false);
                    }
                }
            });

            request.execute(urlConnection);
        } catch (Exception exception) {
            // Errors raised while building the request, such as a malformed URL, report failure
            // first and are logged after.
            listener.callback(false);
            Log.e(Configuration.TAG, exception.getLocalizedMessage());
        }
    }
}
