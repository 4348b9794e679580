/*
 * Handles the user's credit cards over HTTP, adding, deleting and listing them against the
 * Configuration.GetUserCards URL, with the card id appended as a path segment for deletion. Each
 * method configures an HttpURLConnection, hands it to BaseRequest or BaseRequestArray, and maps
 * the parsed response to a listener outcome. It falls back to false when the request fails, the
 * body is missing, a key is absent or parsing throws. addNew also appends the created card to
 * Manager.shared().getCards(), and when the server answers without a card id it turns
 * validation_messages into a short error text for the listener.
 */
package com.garvevo.takemycar.model.network.card;

import android.util.Log;

import com.garvevo.takemycar.model.network.interfaces.Interfaces;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.network.request.BaseRequest;
import com.garvevo.takemycar.model.network.request.BaseRequestArray;
import com.garvevo.takemycar.model.objects.CreditCard;
import com.garvevo.takemycar.model.utils.Configuration;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Card {

    /**
     * Adds a card; the listener gets true with null on success, or false with a message, where the
     * message is set only when the server answered without client_cc_id and stays null for
     * transport, empty-body or parsing failures.
     */
    public static void addNew(String cardNumber, String cardName, String validUntil, final Interfaces.LoginUserInterface listener){
        try {
            URL url = new URL(Configuration.GetUserCards);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(Configuration.timeOut);
            urlConnection.setRequestMethod(Configuration.HTTPMethod.POST.toString());

            JSONObject object = new JSONObject();
            // The card type is always sent as the fixed value VISA, whatever the number.
            object.put("type","VISA");
            object.put("card_holder",cardName);
            object.put("number",cardNumber);
            object.put("expiration_date",validUntil);

            BaseRequest request = new BaseRequest(object, true, new Interfaces.GeneralInterface() {
                @Override
                public void callback(Boolean success, JSONObject jsonObject) {
                    try {
                        if (!success) {
                            listener.callback(false,null);
                        } else if (jsonObject == null) {
                            listener.callback(false,null);
                        } else if (!jsonObject.has("client_cc_id")) {
                            // A body without client_cc_id counts as a rejection; the message
                            // starts generic and is narrowed below from validation_messages.
                            String message = "Invalid card";

                            if (jsonObject.has("validation_messages")){
                                // If validation_messages is not a JSON object, getJSONObject
                                // throws and the catch reports false with a null message instead
                                // of any text.
                                JSONObject messages = jsonObject.getJSONObject("validation_messages");

                                // number is checked before expiration_date, so when both keys are
                                // present the listener sees Invalid number; if neither key is
                                // present the text stays Invalid card.
                                if (messages.has("number")){
                                    message = "Invalid number";
                                }else if (messages.has("expiration_date")){
                                    message = "Invalid expiration date";
                                }
                            }

                            listener.callback(false,message);
                        } else {
                            // CreditCard is built from the whole response; if its constructor
                            // throws, the catch reports false with null and nothing is added.
                            CreditCard card = new CreditCard(jsonObject);

                            // The new card is appended to the shared list before the listener
                            // runs, so the card is already visible there when the callback fires.
                            Manager.shared().getCards().add(card);

                            listener.callback(true,null);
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
     * Deletes a card with a DELETE on GetUserCards plus "/" + cardId; success only when the
     * response status equals deleted ignoring case, e.g. Deleted, and the cached Manager card list
     * is left as it was.
     */
    public static void deleteCard(String cardId, final Interfaces.SuccessInterface listener){
        try {
            URL url = new URL(String.format(Locale.getDefault(), "%s/%s", Configuration.GetUserCards, cardId));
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
     * Lists cards from a bare JSON array; an empty array gives success with an empty list, and any
     * element that fails to become a CreditCard makes the whole call report false with null.
     */
    public static void getAll(final Interfaces.GetCreditCardsInterface listener){
        try {
            URL url = new URL(Configuration.GetUserCards);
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
                            ArrayList<CreditCard> cards = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                cards.add(new CreditCard(jsonArray.getJSONObject(i)));
                            }
                            listener.callback(true,cards);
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
}
