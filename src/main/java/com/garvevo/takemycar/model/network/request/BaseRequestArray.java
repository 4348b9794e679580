package com.garvevo.takemycar.model.network.request;

import android.os.AsyncTask;
import android.util.Log;

import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.objects.User;
import com.garvevo.takemycar.model.utils.Configuration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same flow as BaseRequest, but the body is parsed as a JSONArray. Each execution reports exactly
 * once on the UI thread.
 */
public class BaseRequestArray extends AsyncTask {

    private Interfaces.GeneralInterfaceJsonArray delegate;
    private JSONObject json;
    private boolean addToken;

    /**
     * Basic request constructor
     */
    public BaseRequestArray(JSONObject json, boolean addToken, Interfaces.GeneralInterfaceJsonArray delegate) {
        this.delegate = delegate;
        this.json = json;
        this.addToken = addToken;
    }

    /**
     * Runs the request on the first connection and returns the response body,
     * or null if the request failed or did not answer with status 200.
     *
     * @param urlConnection
     * @return result
     */
    protected String performRequest(HttpURLConnection... urlConnection) {
        String resultToDisplay = null;

        // if there is a connection,
        if (urlConnection != null) {
            // Execute needs at least one connection. Extra connections are ignored.
            HttpURLConnection urlConn = urlConnection[0];
            try {
                // always declare a JSON content type
                urlConn.setRequestProperty(Configuration.contentTypeHeader,
                        Configuration.contentTypeJsonValue);
                // These headers must be set before connect(), or HttpURLConnection rejects them.
                // The JSON content type is sent even for GET requests.
                urlConn.setRequestProperty(Configuration.apiKeyKey, Configuration.apiKeyValue);
                if (addToken) {
                    User currentUser = Manager.shared().getUser();
                    if (currentUser != null) {
                        // Without a user no token header is sent. A user with no token sends the
                        // literal NO_TOKEN.
                        urlConn.setRequestProperty(Configuration.sessionTokenKey,
                                currentUser.getToken() == null ? "NO_TOKEN" : currentUser.getToken());
                    }
                }
                urlConn.connect();

                // if input json specified, add to connection
                if (json != null) {
                    // The connection must already allow output for this write to succeed.
                    OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream());
                    wr.write(json.toString());
                    wr.flush();
                    wr.close();
                }

                // Only status 200 yields a body. Every other status is reported as failure.
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // get response
                    BufferedInputStream responseStream = new
                            BufferedInputStream(urlConn.getInputStream());
                    BufferedReader responseStreamReader =
                            new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    resultToDisplay = stringBuilder.toString();
                }
            } catch (Exception e) {
                // Errors are logged and swallowed, leaving the result null.
                e.printStackTrace();
            } finally {
                if (urlConn != null) {
                    try {
                        urlConn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return resultToDisplay;
    }


    /**
     * Takes care of processing result in the right format and give it to callback.
     *
     * @param result
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        // A body that parses as an object instead of an array ends in the same false and null
        // callback.
        if (result == null) {
            delegate.callback(false, null);
        } else {
            try {
                JSONArray resultJSON = new JSONArray(result);
                delegate.callback(true, resultJSON);
            } catch (JSONException jsonException) {
                Log.e(Configuration.TAG, jsonException.getLocalizedMessage());
                delegate.callback(false, null);
            }
        }

    }


    /**
     * Runs the request in the background so that it does not block the UI.
     */
    @Override
    protected Object doInBackground(Object[] urlConnection) {
        return this.performRequest(Arrays.copyOf(urlConnection, urlConnection.length, HttpURLConnection[].class));
    }

    /**
     * Runs when the async request is over, gets the callback with the result.
     *
     * @param genericResult
     */
    @Override
    protected void onPostExecute(Object genericResult) {
        String result = (String) genericResult;
        this.deliverResult(result);
    }
}
