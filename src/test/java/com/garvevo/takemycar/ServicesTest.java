/*
 * Tests the history, today's and future service lists and the service summary against bookings
 * made directly on the test server. bookServices creates four bookings relative to today, so the
 * expected lists hold whichever day the tests run. The bookings go through send, not through the
 * app, using the signed-in user's first address, car and card, so every test calls signIn before
 * booking. Cancelling from a list or from the summary is confirmed through answerYes and then
 * checked in the server snapshot with status().
 */
package com.garvevo.takemycar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvevo.takemycar.controller.history.HistoryActivity;
import com.garvevo.takemycar.controller.home.CurrentServicesActivity;
import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.controller.home.ServiceResumeHomeActivity;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.utils.Configuration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The service lists and the summary, with services booked in the stand-in. */
public class ServicesTest extends AppTestCase {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    /**
     * Set by each test's signIn; futureTab reads it.
     */
    private HomeActivity home;

    /** Books gas two days ago, oil today (key box), wash tomorrow, and full in two days, canceled. */
    private void bookServices() throws Exception {
        // The booking order fixes the server's service indexes used by status(): 0 gas, 1 oil, 2
        // wash, 3 full. The fourth booking is then canceled by a PUT to its returned id.
        book("1", day(-2) + 10 * HOUR, "tmc_1");
        book("2", day(0) + 12 * HOUR, "tmc_3");
        book("3", day(1) + 10 * HOUR, "tmc_4");
        send("PUT", "/" + book("4", day(2) + 10 * HOUR, "tmc_3"), new JSONObject().put("status", "canceled"));
    }

    private static long day(int plusDays) {
        // Local midnight plusDays from today, in epoch milliseconds. For example, day(1) + 10 *
        // HOUR is 10:00 tomorrow on an ordinary day.
        return LocalDate.now().plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * Reads the first address, car and card from Manager, so it needs a signed-in user whose lists
     * are loaded.
     */
    private String book(String serviceId, long pickUp, String station) throws Exception {
        String address = Manager.shared().getAddresses().get(0).getAddressId();
        // Times go out as epoch seconds in strings, and drop-off is 24 hours after pick-up. Extra
        // is "1" only for service 2, which gives the oil change its key-box charge in the summary.
        JSONObject b = new JSONObject().put("service_id", serviceId).put("car_id", Manager.shared().getCars().get(0).getId())
                .put("pick_up_address_id", address).put("drop_off_address_id", address).put("bill_address", address)
                .put("pick_up_time", "" + pickUp / 1000).put("drop_off_time", "" + (pickUp + 24 * HOUR) / 1000)
                .put("extra", serviceId.equals("2") ? "1" : "0").put("service_address_id", station)
                .put("bill_name", "Demo Bill").put("client_cc_id", Manager.shared().getCards().get(0).getId());
        return send("POST", "", b).getString("client_service_id");
    }

    /**
     * Sends the JSON body straight to the future-services URL with the API key and the user's
     * session token, and parses the reply as a JSON object. HttpURLConnection throws from
     * getInputStream when the status is an error.
     */
    private static JSONObject send(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Configuration.GetFutureServices + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty(Configuration.apiKeyKey, Configuration.apiKeyValue);
        c.setRequestProperty(Configuration.sessionTokenKey, Manager.shared().getUser().getToken());
        c.getOutputStream().write(body.toString().getBytes());
        return new JSONObject(new String(c.getInputStream().readAllBytes()));
    }

    private static List<String> names(ListView list) {
        // The adapter is set only once the list has loaded, so the rows are read after that.
        waitFor("the list", () -> list.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) row(list, i).findViewById(R.id.itemCurrentServiceName)).getText().toString());
        return names;
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row on every call, so rows can be
        // read without scrolling.
        return list.getAdapter().getView(i, null, list);
    }

    private ListView futureTab() {
        // Tab 2 is the future-services tab, and its list exists only once the tab's view has been
        // created.
        home.bottomBar.selectTabAtPosition(2);
        waitFor("the future tab", () -> home.findViewById(R.id.currentServicesList) != null);
        return (ListView) home.findViewById(R.id.currentServicesList);
    }

    private static String status(int booked) throws Exception {
        // booked indexes the account's services in booking order, as bookServices made them.
        return server.snapshot(DEMO_EMAIL).getJSONArray("services").getJSONObject(booked).getString("status");
    }

    private static void answerYes() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the latest dialog is the cancel confirmation before pressing its positive
        // button.
        assertEquals("Are you sure you want to cancel this service?", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void historyListsPastAndCanceledServicesOrTheNoDataLabel() throws Exception {
        home = signIn(DEMO_EMAIL, DEMO_PASSWORD);
        click(home, R.id.dashboardHistory);
        HistoryActivity empty = next(home, HistoryActivity.class);
        // With nothing booked yet, the history shows its no-data label.
        waitFor("the no-data label", () -> view(empty, R.id.historyNoDataLabel).getVisibility() == View.VISIBLE);

        bookServices();
        click(home, R.id.dashboardHistory);
        HistoryActivity history = next(home, HistoryActivity.class);
        ListView list = (ListView) view(history, R.id.historyList);
        // Only the past gas service and the canceled full service belong in the history; oil and
        // wash are still ahead.
        assertEquals(List.of("Gas", "Full service"), names(list));
        // History rows hide the delete button.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.itemCurrentServiceDelete).getVisibility());
    }

    @Test
    public void todaysServicesListsTodayAndATapOpensTheSummary() throws Exception {
        home = signIn(DEMO_EMAIL, DEMO_PASSWORD);
        click(home, R.id.dashboardTodayServices);
        ActivityController<CurrentServicesActivity> screen = nextScreen(home, CurrentServicesActivity.class);
        CurrentServicesActivity today = screen.get();
        waitFor("the no-data label", () -> view(today, R.id.servicesListNoDataLabelLl).getVisibility() == View.VISIBLE);

        // Back on the screen after booking: the list reloads and shows.
        bookServices();
        // Pausing and resuming makes the screen reload, which picks up the new bookings.
        screen.pause().resume();
        ListView list = (ListView) view(today, R.id.currentServicesList);
        // Only the oil change falls on today.
        assertEquals(List.of("Oil change"), names(list));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, view(today, R.id.servicesListNoDataLabelLl).getVisibility());
        list.performItemClick(row(list, 0), 0, 0);
        next(today, ServiceResumeHomeActivity.class);
    }

    @Test
    public void futureServicesListsUpcomingOnesAndDeleteCancelsAfterAsking() throws Exception {
        home = signIn(DEMO_EMAIL, DEMO_PASSWORD);
        bookServices();
        ListView list = futureTab();
        // The oil change and the wash are upcoming. Gas is past, and the full service is canceled
        // and left out.
        assertEquals(List.of("Oil change", "Car wash"), names(list));
        useArabicDigits(); // the id still goes out in ASCII digits
        row(list, 1).findViewById(R.id.itemCurrentServiceDelete).performClick();
        answerYes();
        assertEquals("Service cancelled", sweetAlertText());
        // The list reloads after the cancel and drops the wash.
        waitFor("the reloaded list", () -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("Oil change"), names(list));
        // Index 2 is the wash, the second row of the future list.
        assertEquals("canceled", status(2));
    }

    @Test
    public void summaryShowsTheServiceAndCancelAsksThenCancels() throws Exception {
        home = signIn(DEMO_EMAIL, DEMO_PASSWORD);
        bookServices();
        ListView list = futureTab();
        assertEquals("Oil change", names(list).get(0));
        list.performItemClick(row(list, 0), 0, 0);
        ServiceResumeHomeActivity summary = next(home, ServiceResumeHomeActivity.class);

        // The summary's dates are expected in the default locale's date-time format.
        DateFormat format = DateFormat.getDateTimeInstance();
        int[] ids = {R.id.serviceResumeActivityCarBrandModel, R.id.serviceResumeActivityServiceName,
                R.id.serviceResumeActivityTotalValue, R.id.serviceResumeActivityPickupAddressName,
                R.id.serviceResumerActivityAddressAddress, R.id.serviceResumeActivityPickupDate,
                R.id.serviceResumeActivityDropOffAddressAddress, R.id.serviceResumeActivityDropOffDate,
                R.id.serviceResumeActivityStationAddressName, R.id.serviceResumeActivityStationAddressAddress,
                R.id.serviceResumeActivityBillingName, R.id.serviceResumeActivityBillingAddress,
                R.id.serviceResumeActivityCreditCardNumber, R.id.serviceResumeActivityKeyBox};
        // The drop-off date is pick-up plus 24 hours, 12:00 tomorrow; "$ 5.00" is the key-box
        // charge that comes from extra "1".
        String[] expected = {"Honda Civic", "Oil change", "$ 50.00", "Home", "100 Biscayne Blvd, Miami",
                format.format(new Date(day(0) + 12 * HOUR)), "100 Biscayne Blvd, Miami", format.format(new Date(day(1) + 12 * HOUR)), "Downtown Garage", "300 NE 2nd Ave, Miami", "Demo Bill",
                "100 Biscayne Blvd, Miami", "**** **** **** 1111", "$ 5.00"};
        // The station fields fill in later than the rest, so the test waits on the station name,
        // ids[8].
        waitFor("the station", () -> ((TextView) summary.findViewById(ids[8])).length() > 0);
        for (int i = 0; i < ids.length; i++)
            assertEquals(expected[i], ((TextView) view(summary, ids[i])).getText().toString());

        // Ids are looked up and sent in ASCII digits whatever the locale.
        useArabicDigits();
        list.performItemClick(row(list, 0), 0, 0);
        ServiceResumeHomeActivity again = next(home, ServiceResumeHomeActivity.class);
        waitFor("the station", () -> ((TextView) again.findViewById(ids[8])).length() > 0);
        // Rechecks a subset under Arabic digits: car, service, pick-up name, drop-off address,
        // station name, billing address and card.
        for (int i : new int[]{0, 1, 3, 6, 8, 11, 12})
            assertEquals(expected[i], ((TextView) view(again, ids[i])).getText().toString());

        click(again, R.id.serviceResumeActivityCancelButton);
        answerYes();
        next(again, HomeActivity.class);
        // Index 1 is the oil change opened from the first row.
        assertEquals("canceled", status(1));
    }
}
