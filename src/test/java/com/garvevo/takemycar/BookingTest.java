/*
 * Drives the booking flow on Robolectric against the BackendServer that AppTestCase starts fresh
 * for each test. The flow runs from signing in through the car list, the service, pick-up details,
 * a station or own address and billing to the summary. The tests then check what AddServiceManager
 * holds and what server.snapshot stores. Static helpers chain the steps, and each waits for the
 * next activity through next, so a test can start at any step. The tests after the flow pin single
 * rules: the order of step-three messages, the gap and hourly-capacity limits, time snapping,
 * sub-service grouping and summary totals.
 */
package com.garvevo.takemycar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garvevo.takemycar.controller.addservice.ChooseServiceActivity;
import com.garvevo.takemycar.controller.addservice.SelectGasActivity;
import com.garvevo.takemycar.controller.addservice.SelectServiceProviderActivity;
import com.garvevo.takemycar.controller.addservice.ServiceBillingActivity;
import com.garvevo.takemycar.controller.addservice.ServicePickUpActivityActivity;
import com.garvevo.takemycar.controller.addservice.ServiceResumeActivity;
import com.garvevo.takemycar.controller.addservice.SubServicesActivity;
import com.garvevo.takemycar.controller.home.HomeActivity;
import com.garvevo.takemycar.controller.home.ServiceResumeHomeActivity;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.network.services.ServiceWs;
import com.garvevo.takemycar.model.objects.ClientService;
import com.garvevo.takemycar.model.objects.Service;
import com.garvevo.takemycar.model.objects.SubService;
import com.garvevo.takemycar.model.utils.AddServiceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The booking flow, from the add-service tab to the confirmed service; then its rules. */
public class BookingTest extends AppTestCase {

    // Services by position in step 2
    static final int GAS = 0, OIL = 1, WASH = 2, DROP_OFF = 4;

    /** The texts a view shows, its children's joined by spaces. */
    static String texts(View v) {
        // A TextView, which includes buttons and EditTexts, gives only its own text. A group joins
        // its children's texts with one space and skips empty ones: children "Oil change", "" and
        // "45.00" give "Oil change 45.00".
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        String s = "";
        // The instanceof test sits in the loop condition, so a plain View that is neither text nor
        // group yields "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            s += (s.isEmpty() || t.isEmpty() ? "" : " ") + t;
        }
        return s;
    }

    static String text(Activity a, int id) {
        return texts(view(a, id));
    }

    static String row(ListView list, int position) {
        // Asks the adapter for a new row with nothing to recycle. The text therefore reflects the
        // current item, not whatever the ListView last laid out.
        return texts(list.getAdapter().getView(position, null, list));
    }

    static void tap(ListView list, int position) {
        // performItemClick calls the list's OnItemClickListener with the position, so the row does
        // not need to be laid out or on screen.
        list.performItemClick(null, position, 0);
    }

    static AlertDialog alert() {
        // The newest AlertDialog Robolectric recorded; dialog() below returns the newest dialog of
        // any class.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the row of the address list dialog. */
    static void chooseAddress(Activity a, int button, int position) {
        click(a, button);
        // The button must be clicked first, because its address list only then becomes the latest
        // dialog, where the ListView is looked up.
        tap((ListView) dialog().findViewById(R.id.itemAddressesListView), position);
    }

    /** Types the values into the fields of the latest dialog, in order, and taps its save button. */
    static void fill(int save, int[] fields, String... values) {
        // dialog() is looked up again for each field and for the save button, so all of them come
        // from whichever dialog is latest when fill runs. fields and values pair by index.
        for (int i = 0; i < fields.length; i++)
            ((EditText) dialog().findViewById(fields[i])).setText(values[i]);
        dialog().findViewById(save).performClick();
    }

    /** Adds an address through the button's form, after closing a first form with Back. */
    static void addAddress(Activity a, int button, String title) {
        // reopenedAfterBack leaves the second form showing and latest, so fill types into it
        // rather than into the form closed with Back.
        reopenedAfterBack(() -> click(a, button));
        fill(R.id.addAddressViewSaveButton, new int[]{R.id.addAddressViewTitle, R.id.addAddressViewAddress,
                R.id.addAddressViewCity, R.id.addAddressViewState, R.id.addAddressViewZip}, title, "10 Main St", "Miami", "FL", "33131");
        // sweetAlertText waits for the confirmation and dismisses it, so a later sweetAlertText
        // call does not read this message again.
        assertEquals("Address added", sweetAlertText());
    }

    /** Sets the date and time dialog that the button opens, days from today, and taps OK. */
    static void pickDate(Activity a, int button, int days, int hour, int minute) {
        click(a, button);
        Dialog d = dialog();
        Calendar c = Calendar.getInstance();
        // Calendar.add carries into the month and year when the day passes the end of a month.
        // Calendar.MONTH is 0-based, as updateDate expects.
        c.add(Calendar.DATE, days);
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) d.findViewById(R.id.time_picker);
        time.setHour(hour);
        time.setMinute(minute);
        d.findViewById(R.id.date_time_ok).performClick();
    }

    /** Types into the text field of the latest AlertDialog and taps its OK. */
    static void answer(String text) {
        AlertDialog a = alert();
        ((EditText) shadowOf(a).getView()).setText(text);
        a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static ListView carList(HomeActivity home) {
        // Tab position 3 of the bottom bar shows the car list. The wait ends once the ListView
        // exists and has an adapter, and the one-element array lets the lambda hand the found view
        // back out.
        home.bottomBar.selectTabAtPosition(3);
        ListView[] cars = new ListView[1];
        waitFor("the cars", () -> (cars[0] = (ListView) home.findViewById(R.id.setpOneListView)) != null && cars[0].getAdapter() != null);
        return cars[0];
    }

    static ChooseServiceActivity stepTwo() {
        HomeActivity home = signIn(DEMO_EMAIL, DEMO_PASSWORD);
        // Row 0 is the account's first car. Tapping it makes the home activity start
        // ChooseServiceActivity.
        tap(carList(home), 0);
        return next(home, ChooseServiceActivity.class);
    }

    static ServicePickUpActivityActivity stepThree(int service) {
        ChooseServiceActivity two = stepTwo();
        // Used with GAS, WASH and DROP_OFF, which open the pick-up step directly. OIL opens
        // SubServicesActivity instead, as pickSubService shows.
        tap((ListView) view(two, R.id.setpTwoListView), service);
        return next(two, ServicePickUpActivityActivity.class);
    }

    /** Picks up at 10:00 and drops off at 16:00, days ahead, and goes on. */
    static <T extends Activity> T stepFour(ServicePickUpActivityActivity three, int days, Class<T> expected) {
        // Pick-up at 10:00 and drop-off at 16:00 on the same day leave 6 hours, more than the
        // longest minimum gap checked below (5 hours). Which activity follows depends on the
        // service, hence expected.
        pickDate(three, R.id.servicePickupDateButton, days, 10, 0);
        pickDate(three, R.id.serviceDropOffDateButton, days, 16, 0);
        click(three, R.id.stepThreeNextButton);
        return next(three, expected);
    }

    static void tapMarker(Activity a, int map, String title) {
        ArrayList<View> found = new ArrayList<>();
        waitFor(title, () -> {
            // findViewsWithText appends the map's views whose text contains the title. Polling
            // continues until at least one is found.
            view(a, map).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        found.get(0).performClick();
    }

    static void tapCard(ServiceBillingActivity billing, int position) {
        RecyclerView cards = (RecyclerView) view(billing, R.id.billingListView);
        // A RecyclerView makes view holders only during layout, so it is measured and laid out at
        // 1000 by 300 first. Without that, findViewHolderForAdapterPosition returns null.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 300);
        // The click reaches CardAdapter.ViewHolder.onClick, which passes getAdapterPosition to the
        // ItemClickListener that was set, if any.
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Billing with the first card, the name "Demo User" and the CVC "321", on to the summary. */
    static ServiceResumeActivity payWithFirstCard(ServiceBillingActivity billing) {
        tapCard(billing, 0);
        type(billing, R.id.billingNameEditText, "Demo User");
        click(billing, R.id.billingNextButton);
        // Next opens an AlertDialog with a text field, and "321" is typed there as the CVC, as the
        // billing test's getCvc check confirms with "123".
        answer("321");
        return next(billing, ServiceResumeActivity.class);
    }

    @Test
    public void stepOneListsTheCarsAddsOneAndOpensStepTwo() throws Exception {
        HomeActivity home = signIn(DEMO_EMAIL, DEMO_PASSWORD);
        ListView cars = carList(home);
        // The row shows make, model and plate joined by spaces; the image adds no text.
        assertEquals("Honda Civic DEMO123", row(cars, 0));

        reopenedAfterBack(() -> click(home, R.id.stepOneAddCar));
        fill(R.id.addCarViewSaveButton, new int[]{R.id.addCarViewMakeEt, R.id.addCarViewModelEt, R.id.addCarViewPlateEt,
                R.id.addCarViewYearEt, R.id.addCarViewColorEt}, "Toyota", "Corolla", "NEW42", "2020", "Red");
        assertEquals("Car added", sweetAlertText());
        waitFor("two cars", () -> cars.getAdapter().getCount() == 2);
        // The new car is second in the stored cars, after the account's existing one.
        assertEquals("NEW42", server.snapshot(DEMO_EMAIL).getJSONArray("cars").getJSONObject(1).getString("plate"));

        tap(cars, 0);
        next(home, ChooseServiceActivity.class);
        // Row 0 is still the first car after the add, so the selected car keeps plate DEMO123.
        assertEquals("DEMO123", AddServiceManager.shared().getSelectedCar().getPlate());
    }

    @Test
    public void stepTwoListsTheServicesAndLoadsTheirSubServices() {
        ChooseServiceActivity two = stepTwo();
        ListView services = (ListView) view(two, R.id.setpTwoListView);
        // There are five services. The class constants name positions 0, 1, 2 and 4 among them.
        assertEquals(5, services.getAdapter().getCount());
        assertEquals("Oil change 45.00", row(services, OIL));

        tap(services, OIL);
        next(two, SubServicesActivity.class);
        // After the OIL tap, AddServiceManager holds that service's six sub-services.
        assertEquals(6, AddServiceManager.shared().getSubServices().size());

        tap(services, WASH);
        next(two, ServicePickUpActivityActivity.class);
    }

    /** Oil change: checks the sub-service rows, picks "Synthetic", then Next. */
    static ServicePickUpActivityActivity pickSubService(ChooseServiceActivity two) {
        tap((ListView) view(two, R.id.setpTwoListView), OIL);
        SubServicesActivity sub = next(two, SubServicesActivity.class);
        ListView list = (ListView) view(sub, R.id.subServicesListView);
        // Section headers such as "Oil change" and "Extras" show alone, while category rows show
        // "---" until a choice is made. Row 1 becomes "Oil type Synthetic $15.00" after item 1 of
        // its dialog.
        String[] rows = {"Oil change", "Oil type ---", "Oil filter ---", "Extras", "Wipers ---"};
        for (int i = 0; i < rows.length; i++)
            assertEquals(rows[i], row(list, i));
        tap(list, 1);
        shadowOf(alert()).clickOnItem(1);
        assertEquals("Oil type Synthetic $15.00", row(list, 1));
        click(sub, R.id.subServicesNextButton);
        return next(sub, ServicePickUpActivityActivity.class);
    }

    @Test
    public void subServicesShowSectionsAndCategoriesAndKeepTheChoice() {
        pickSubService(stepTwo());
        // Index 1 of the sub-services is the one picked in the dialog.
        assertTrue(AddServiceManager.shared().getSubServices().get(1).isSelected());
    }

    @Test
    public void stepThreeTakesAddressesDatesKeysAndTheKeyBox() {
        ServicePickUpActivityActivity three = stepThree(WASH);
        // Step three opens with Home as the pick-up address. An address added through the drop-off
        // form becomes the drop-off selection.
        assertEquals("Home", text(three, R.id.servicePickupAddressTitle));
        addAddress(three, R.id.serviceDropOffAddAddress, "Office");
        assertEquals("Office", text(three, R.id.serviceDropOffAddressTitle));

        pickDate(three, R.id.servicePickupDateButton, 3, 9, 20);
        pickDate(three, R.id.serviceDropOffDateButton, 3, 12, 0);
        type(three, R.id.servicePickUpLocationOfKeys, "Under the mat");
        type(three, R.id.serviceDropOffLocationOfKeys, "Reception");
        // The key-box text shows the extra price, and the serviceExtraOption click turns the extra
        // on, as getExtraOption confirms below.
        assertEquals("Extra $5.00", text(three, R.id.serviceDropOffKeyBoxText));
        click(three, R.id.serviceExtraOption);
        click(three, R.id.stepThreeNextButton);
        next(three, SelectServiceProviderActivity.class);

        AddServiceManager m = AddServiceManager.shared();
        assertEquals("Office", m.getDropOffAddress().getTitle());
        // Minute 20 is stored as picked.
        assertEquals(20, m.getPickUpDate().getMinutes());
        assertEquals("Under the mat", m.getPickUpKeysLocation());
        assertEquals("Reception", m.getDropoffKeysLocation());
        assertTrue(m.getExtraOption());
    }

    @Test
    public void gasTakesTypeAmountAndAStationOrAnOwnAddress() throws Exception {
        useArabicDigits(); // times still go out in ASCII digits
        // Four days ahead. A gas service goes from step three to SelectGasActivity rather than the
        // station map.
        SelectGasActivity gas = stepFour(stepThree(GAS), 4, SelectGasActivity.class);
        addAddress(gas, R.id.serviceProviderGasAddAddressButton, "Gym");
        // Choosing an address before an amount is set is refused with a message and does not lead
        // to billing.
        chooseAddress(gas, R.id.serviceProviderGasAddressButton, 0);
        assertEquals("Please select the gas amount", sweetAlertText());
        click(gas, R.id.gasButtonType);
        // Item 3 of the type list is the one the button then shows as Diesel.
        shadowOf(alert()).clickOnItem(3);
        click(gas, R.id.gasButtonAmount);
        answer("30");
        // The default locale writes Arabic digits, yet the amount shows as ASCII "30".
        assertEquals("Diesel $ 30", text(gas, R.id.gasButtonType) + " " + text(gas, R.id.gasButtonAmount));
        // A station marker leads to billing with that station as the service address, and
        // isServiceIsUserAddress is false.
        tapMarker(gas, R.id.providerGasMap, "Biscayne Gas");
        click(gas, R.id.serviceGasNextButton);
        next(gas, ServiceBillingActivity.class);
        AddServiceManager m = AddServiceManager.shared();
        assertEquals("Biscayne Gas", m.getStationAddress().getTitle());
        assertFalse(m.isServiceIsUserAddress());

        // With type and amount now set, choosing the user's own address goes straight to billing
        // and replaces the station.
        chooseAddress(gas, R.id.serviceProviderGasAddressButton, 0);
        ServiceBillingActivity billing = next(gas, ServiceBillingActivity.class);
        assertEquals("Home", m.getStationAddress().getTitle());
        assertTrue(m.isServiceIsUserAddress());

        // The chosen gas reaches the stored service.
        click(payWithFirstCard(billing), R.id.serviceResumeConfirmButton);
        // Payments are declined until setApproving(true), as the confirm test shows, so this
        // service is stored as not_paid.
        waitFor("not paid", () -> status(0).equals("not_paid"));
        JSONObject saved = server.snapshot(DEMO_EMAIL).getJSONArray("services").getJSONObject(0);
        // The stored gas fields keep ASCII digits despite the Arabic locale.
        assertEquals("Diesel 30", saved.getString("gas_type") + " " + saved.getString("gas_amount"));
    }

    @Test
    public void providerStationFromTheMapLeadsToBilling() {
        SelectServiceProviderActivity provider = stepFour(stepThree(WASH), 5, SelectServiceProviderActivity.class);
        addAddress(provider, R.id.serviceProviderAddAddressButton, "Gym");
        tapMarker(provider, R.id.providerMap, "Sparkle Wash");
        next(provider, ServiceBillingActivity.class);
        assertEquals("Sparkle Wash", AddServiceManager.shared().getStationAddress().getTitle());
        assertFalse(AddServiceManager.shared().isServiceIsUserAddress());
    }

    @Test
    public void billingTakesACardAnAddressANameAndTheCvc() throws Exception {
        // A drop off goes from step 3 straight to billing.
        ServiceBillingActivity billing = stepFour(stepThree(DROP_OFF), 6, ServiceBillingActivity.class);
        // The card form saves through the server, and the account's stored cards grow to two.
        reopenedAfterBack(() -> click(billing, R.id.billingNewCardButton));
        fill(R.id.addCardViewSaveButton, new int[]{R.id.addCardViewCardNumber, R.id.addCardViewCardName,
                R.id.addCardViewExpiration}, "5555555555554444", "Demo User", "10/30");
        assertEquals("Card Added", sweetAlertText());
        assertEquals(2, server.snapshot(DEMO_EMAIL).getJSONArray("cards").length());

        // Position 1 is the card just added, as the selected card's number confirms below.
        tapCard(billing, 1);
        addAddress(billing, R.id.billingNewAddressButton, "Billing");
        // Address row 0 is Home, not the address just added, so the billing address comes from the
        // list choice.
        chooseAddress(billing, R.id.serviceBillingAddressButton, 0);
        type(billing, R.id.billingNameEditText, "Demo Billing");
        click(billing, R.id.billingNextButton);
        answer("123");
        next(billing, ServiceResumeActivity.class);

        AddServiceManager m = AddServiceManager.shared();
        assertEquals("5555555555554444", m.getSelectedCard().getNumber());
        assertEquals("Home", m.getBillingAddress().getTitle());
        assertEquals("Demo Billing", m.getBillingName());
        assertEquals("123", m.getCvc());
    }

    @Test
    public void confirmCreatesTheServicePaysAndTellsTheOutcome() throws Exception {
        ServicePickUpActivityActivity three = pickSubService(stepTwo());
        click(three, R.id.serviceExtraOption);
        SelectServiceProviderActivity provider = stepFour(three, 7, SelectServiceProviderActivity.class);
        tapMarker(provider, R.id.providerMap, "Downtown Garage");
        // This booking is Oil change with Synthetic, with the key-box extra and a station from the
        // map, paid with the first card.
        ServiceResumeActivity resume = payWithFirstCard(next(provider, ServiceBillingActivity.class));

        assertEquals("Oil change", text(resume, R.id.serviceResumeServiceName));
        assertEquals("Synthetic $15.00", text(resume, R.id.serviceResumeSubServices));
        assertEquals("**** **** **** 1111", text(resume, R.id.serviceResumeCreditCardNumber));
        assertEquals("$ 5.00", text(resume, R.id.serviceResumeKeyBox));
        // The total traces as 45.00 for the service plus 5.00 for the key box, which gives 50.00.
        // The 15.00 sub-service is not added.
        assertEquals("$ 50.00", text(resume, R.id.serviceResumeTotalValue));

        click(resume, R.id.serviceResumeConfirmButton);
        assertEquals("Your payment was declined. The service was saved as not paid", sweetAlertText());
        waitFor("not paid", () -> status(0).equals("not_paid"));
        JSONObject saved = server.snapshot(DEMO_EMAIL).getJSONArray("services").getJSONObject(0);
        // The picked sub-service id, the station's address id and extra "yes" are stored with the
        // service.
        assertEquals("[\"22\"]", saved.getJSONArray("sub_services").toString());
        assertEquals("tmc_3", saved.getString("service_address_id"));
        assertEquals("yes", saved.getString("extra"));

        // With approval on, a second confirm from the same summary stores another service, at
        // index 1, as pending.
        server.setApproving(true);
        click(resume, R.id.serviceResumeConfirmButton);
        assertEquals("Your service was booked and paid", sweetAlertText());
        waitFor("pending", () -> status(1).equals("pending"));
    }

    static String status(int service) {
        // Any failure, such as no service at that index yet, reads as "", so waitFor keeps polling
        // instead of failing.
        try {
            return server.snapshot(DEMO_EMAIL).getJSONArray("services").getJSONObject(service).getString("status");
        } catch (Exception e) {
            return "";
        }
    }

    // The rules the steps rest on

    static String nextMessage(ServicePickUpActivityActivity three) {
        // Each call taps Next once and returns the message shown, dismissed, so checks can follow
        // one another.
        click(three, R.id.stepThreeNextButton);
        return sweetAlertText();
    }

    @Test
    public void stepThreeChecksComeInOrderThenTheHourMustHaveRoom() {
        ChooseServiceActivity two = stepTwo();
        // Clearing Manager's addresses before step three leaves no default pick-up address, so the
        // first message concerns it.
        Manager.shared().getAddresses().clear();
        tap((ListView) view(two, R.id.setpTwoListView), WASH);
        ServicePickUpActivityActivity three = next(two, ServicePickUpActivityActivity.class);
        int pickUp = R.id.servicePickupDateButton, dropOff = R.id.serviceDropOffDateButton;

        assertEquals("Please select the pick up address", nextMessage(three));
        addAddress(three, R.id.servicePickUpAddAddress, "Gym");
        assertEquals("Gym", text(three, R.id.servicePickupAddressTitle));
        assertEquals("Please select the drop off address", nextMessage(three));
        chooseAddress(three, R.id.serviceDropOffAddressButton, 0);
        assertEquals("Please select the pick up date and time", nextMessage(three));
        pickDate(three, pickUp, 8, 10, 0);
        assertEquals("Please select the drop off date and time", nextMessage(three));
        pickDate(three, dropOff, 8, 9, 40);
        // A drop-off at 9:40 comes before the 10:00 pick-up.
        assertEquals("The pick up date must be before the drop off date", nextMessage(three));

        // A wash needs more than 1 whole hour, a full service more than 5.
        pickDate(three, dropOff, 8, 11, 40);
        // 11:40 is 1 hour 40 minutes after 10:00 and is refused; 12:00, 2 hours after, goes on. So
        // 1 hour 40 minutes does not count as more than 1 hour.
        assertEquals("The diference betwen pick up and drop off should be greater than 1 hours", nextMessage(three));
        pickDate(three, dropOff, 8, 12, 0);
        click(three, R.id.stepThreeNextButton);
        next(three, SelectServiceProviderActivity.class);
        AddServiceManager m = AddServiceManager.shared();
        // The selected service becomes id 4 on the same screen, so its 5-hour rule applies. 15:40
        // (5 h 40 min) is refused and 16:00 (6 h) is used next.
        m.setSelectedService(Manager.shared().getServiceById("4"));
        pickDate(three, dropOff, 8, 15, 40);
        assertEquals("The diference betwen pick up and drop off should be greater than 5 hours", nextMessage(three));

        // The stand-in takes 3 services an hour.
        pickDate(three, dropOff, 8, 16, 0);
        m.setBillingAddress(m.getPickupAddress());
        m.setSelectedCard(Manager.shared().getCards().get(0));
        // The callbacks count completions, and waitFor lets all three adds finish before Next is
        // tapped.
        int[] added = {0};
        for (int i = 0; i < 3; i++)
            ServiceWs.add((success, id) -> added[0]++);
        waitFor("three services", () -> added[0] == 3);
        assertEquals("The list is full at this pick up time. Please select another pickup time", nextMessage(three));
        // Moving pick-up to 9:00 leaves the full 10:00 hour, and 7 hours to 16:00 pass the gap
        // rule.
        pickDate(three, pickUp, 8, 9, 0);
        click(three, R.id.stepThreeNextButton);
        next(three, SelectServiceProviderActivity.class);
    }

    @Test
    public void stationMapsWithoutAStationKeepTheirPlaceholder() {
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        // No station serves a drop off.
        AddServiceManager.shared().setSelectedService(Manager.shared().getServiceById("5"));
        for (Class<? extends Activity> step : Arrays.asList(SelectGasActivity.class, SelectServiceProviderActivity.class)) {
            // Each station screen shows a loading dialog. The test requires only that it closes
            // when no station serves the service.
            Robolectric.buildActivity(step).setup();
            shadowOf(getMainLooper()).idle();
            Dialog loading = dialog();
            waitFor("the stations", () -> !loading.isShowing());
        }
    }

    @Test
    public void pickUpTimeSnapsToTwentyMinutesAndEndsAt4PM() {
        ServicePickUpActivityActivity three = Robolectric.buildActivity(ServicePickUpActivityActivity.class).setup().get();
        click(three, R.id.servicePickupDateButton);
        Dialog d = dialog();
        TimePicker time = (TimePicker) d.findViewById(R.id.time_picker);
        time.setHour(9);
        // Each pair is the minute set and the minute read back: 21 becomes 40, 39 and 35 become
        // 20, and 41 becomes 0. The hour stays 9 throughout.
        for (int[] snap : new int[][]{{21, 40}, {39, 20}, {35, 20}, {41, 0}}) {
            time.setMinute(snap[0]);
            assertEquals(snap[1], time.getMinute());
        }
        assertEquals(9, time.getHour());

        time.setHour(16);
        time.setMinute(20);
        // 16:20 passes 4PM, so the message shows and the dialog stays open; 16:00 is accepted and
        // closes it.
        d.findViewById(R.id.date_time_ok).performClick();
        assertEquals("Cannot pass the 4PM", sweetAlertText());
        assertTrue(d.isShowing());
        time.setMinute(0);
        d.findViewById(R.id.date_time_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(16, AddServiceManager.shared().getPickUpDate().getHours());
    }

    @Test
    public void subServicesGroupBySectionAndCategoryIgnoringCase() throws Exception {
        // Names and categories differ only in case, so both "Oil change" spellings form one
        // section with "Oil type" and "Filter", and "Extras" is its own section. The rows are
        // header, Oil type, Filter, Extras, Oil type.
        String[][] rows = {{"Oil change", "Oil type", "Conventional"}, {"OIL CHANGE", "oil type", "Synthetic"},
                {"Extras", "Oil type", "Additive"}, {"Oil change", "Filter", "Standard"}};
        ArrayList<SubService> subServices = new ArrayList<>();
        for (String[] r : rows)
            subServices.add(new SubService(new JSONObject().put("name", r[0]).put("category", r[1]).put("sub_category", r[2]).put("price", "1")));
        AddServiceManager.shared().setSubServices(subServices);
        SubServicesActivity sub = Robolectric.buildActivity(SubServicesActivity.class).setup().get();
        ListView list = (ListView) view(sub, R.id.subServicesListView);

        assertEquals("Extras", row(list, 3));
        tap(list, 1);
        assertEquals("[Conventional $1, Synthetic $1]", Arrays.toString(shadowOf(alert()).getItems()));
        tap(list, 4);
        assertEquals("[Additive $1]", Arrays.toString(shadowOf(alert()).getItems()));
    }

    @Test
    public void summaryTotalsAddTheExtraOnlyWithTheKeyBox() throws Exception {
        Service wash = new Service(new JSONObject().put("vehicle_service_id", "3")
                .put("price", "25.00").put("extra_price", "5.00"));
        AddServiceManager m = AddServiceManager.shared();
        m.setSelectedService(wash);
        Manager.shared().setServices(new ArrayList<>(Arrays.asList(wash)));
        for (boolean extra : new boolean[]{false, true}) {
            String total = extra ? "$ 30.00" : "$ 25.00";
            m.setExtraOption(extra);
            ServiceResumeActivity resume = Robolectric.buildActivity(ServiceResumeActivity.class).setup().get();
            assertEquals(total, text(resume, R.id.serviceResumeTotalValue));

            // The home summary is given a ClientService whose extra field matches the option for
            // this pass.
            m.setTempService(new ClientService(new JSONObject().put("service_id", "3")
                    .put("extra", extra ? "yes" : "no").put("service_address_id", "cl_1")));
            ServiceResumeHomeActivity summary = Robolectric.buildActivity(ServiceResumeHomeActivity.class).setup().get();
            assertEquals(total, text(summary, R.id.serviceResumeActivityTotalValue));
        }
    }
}
