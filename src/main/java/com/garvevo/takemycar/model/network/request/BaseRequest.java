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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request runs on a worker thread and the delegate is called on the UI thread. Each execution
 * reports exactly once, either with a parsed object or with false and null.
 */
public class BaseRequest extends AsyncTask {

    private Interfaces.GeneralInterface delegate;
    private JSONObject json;
    private boolean addToken;

    /**
     * Basic request constructor
     */
    public BaseRequest(JSONObject json, boolean addToken, Interfaces.GeneralInterface delegate) {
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
            // Execute must be given at least one connection. Only the first is used and the rest
            // are ignored.
            HttpURLConnection urlConn = urlConnection[0];
            try {
                // POST and PUT requests send a JSON body
                if (urlConn.getRequestMethod().equalsIgnoreCase("POST") ||
                        urlConn.getRequestMethod().equalsIgnoreCase("PUT")) {
                    // All headers must be set before connect(), because HttpURLConnection rejects
                    // request properties after connecting.
                    urlConn.setRequestProperty(Configuration.contentTypeHeader,
                            Configuration.contentTypeJsonValue);
                    urlConn.setDoOutput(true);
                }
                urlConn.setRequestProperty(Configuration.apiKeyKey, Configuration.apiKeyValue);
                if (addToken) {
                    User currentUser = Manager.shared().getUser();
                    if (currentUser != null) {
                        // The token header is sent only when a user is set. A user without a token
                        // sends the literal NO_TOKEN.
                        urlConn.setRequestProperty(Configuration.sessionTokenKey,
                                currentUser.getToken() == null ? "NO_TOKEN" : currentUser.getToken());
                    }
                }
                urlConn.connect();

                // if input json specified, add to connection
                if (json != null) {
                    // Output was enabled above for POST and PUT, the methods that send a body.
                    OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream());
                    wr.write(json.toString());
                    wr.flush();
                    wr.close();
                }

                // Any status other than 200, including other 2xx codes, leaves the result null and
                // is reported as failure.
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // get response
                    BufferedInputStream responseStream = new
                            BufferedInputStream(urlConn.getInputStream());
                    BufferedReader responseStreamReader =
                            new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((line = responseStreamReader.readLine()) != null) {
                        // readLine drops line breaks, so the body is joined into one line, which
                        // JSON parsing accepts.
                        stringBuilder.append(line);
                    }
                    resultToDisplay = stringBuilder.toString();
                }
            } catch (Exception e) {
                // Errors are only logged. The result stays null, so the delegate receives a
                // failure.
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
        // A body that is not a JSON object, such as an array, fails to parse and is also reported
        // as false with null.
        if (result == null) {
            delegate.callback(false, null);
        } else {
            try {
                JSONObject resultJSON = new JSONObject(result);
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
        // doInBackground returns only a String or null.
        String result = (String) genericResult;
        this.deliverResult(result);
    }
}
