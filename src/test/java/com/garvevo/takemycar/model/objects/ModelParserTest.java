/*
 * Feeds the model classes' JSON constructors hand-written objects, with ids as strings or numbers,
 * type names in mixed case, and missing or unparseable values. It checks which source field each
 * class prefers, which defaults and fallbacks apply, and that a value that fails to parse leaves
 * the later fields at their defaults.
 */
package com.garvevo.takemycar.model.objects;

import com.garvevo.takemycar.AppTestCase;
import com.garvevo.takemycar.model.utils.Configuration;
import com.garvevo.takemycar.model.utils.Configuration.ServiceType;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric for android.util.Log, which the parsers call when a value fails. Extends AppTestCase
 * so that the base URL is set before Car loads Configuration, which reads it once per sandbox.
 */
public class ModelParserTest extends AppTestCase {

    private static JSONObject json(String text) throws Exception {
        // org.json accepts single quotes and unquoted keys, which keeps the test objects short.
        return new JSONObject(text);
    }

    @Test
    public void addressPrefersClientIdAndAddressTextAndDropsBadCoordinates() throws Exception {
        // The client id wins over the station id and addressText over address. The bad latitude
        // leaves both coordinates at 0.0, even though the longitude is valid.
        Address both = new Address(json("{client_address_id:'4', vehicle_service_address_id:'9',"
                + " addressText:'1 Main St', address:'other', latitude:'north', longitude:'-80.2'}"));
        assertEquals("4", both.getAddressId());
        assertEquals("1 Main St", both.getAddress());
        assertEquals(0.0, both.getLatitude(), 0);
        assertEquals(0.0, both.getLongitude(), 0);
        // Without a client id, the station id and the plain address field are used.
        Address station = new Address(json("{vehicle_service_address_id:'9', address:'2 Bay Rd', latitude:'25.5'}"));
        assertEquals("9", station.getAddressId());
        assertEquals("2 Bay Rd", station.getAddress());
        assertEquals(25.5, station.getLatitude(), 0);
    }

    @Test
    public void clientServiceReadsIdsAsStringsOrNumbersAndStopsAtABadValue() throws Exception {
        // The string '3' and the number 7 both read as ints, and 'YES' counts as extra.
        ClientService ok = new ClientService(json("{service_id:'3', car_id:7, extra:'YES', client_service_id:12}"));
        assertEquals(3, ok.getServiceId());
        assertEquals(7, ok.getCarId());
        assertEquals(12, ok.getClientServiceId());
        assertTrue(ok.isExtra());
        // 'true' does not count as extra.
        assertFalse(new ClientService(json("{extra:'true'}")).isExtra());
        // car_id 'x' fails to parse. service_id was already read, but status and client_service_id
        // keep their defaults.
        ClientService bad = new ClientService(json("{service_id:2, car_id:'x', status:'pending', client_service_id:5}"));
        assertEquals(2, bad.getServiceId());
        assertEquals(0, bad.getCarId());
        assertEquals("", bad.getStatus());
        assertEquals(0, bad.getClientServiceId());
    }

    @Test
    public void serviceMapsTypesAndFillsAMissingDescription() throws Exception {
        assertEquals(ServiceType.CarWash, new Service(json("{service_type:'wash'}")).getServiceType());
        // The type match ignores case, and an unknown type such as 'tires' falls back to Oil.
        assertEquals(ServiceType.DropOff, new Service(json("{service_type:'Drop_Off'}")).getServiceType());
        assertEquals(ServiceType.Gas, new Service(json("{service_type:'gas'}")).getServiceType());
        Service unknown = new Service(json("{service_type:'tires'}"));
        assertEquals(ServiceType.Oil, unknown.getServiceType());
        assertEquals("Description not available", unknown.getText());
        assertEquals("Clean", new Service(json("{description:'Clean'}")).getText());
        // A bad priority stops parsing before the description, so even the fallback is not set.
        assertEquals("", new Service(json("{priority:'high', service_type:'gas'}")).getText());
    }

    @Test
    public void subServiceCardAndCarKeepEmptyDefaultsAndPrefixOnlyAPresentImage() throws Exception {
        // A numeric id becomes a string, and absent text fields stay empty rather than null.
        SubService sub = new SubService(json("{vehicle_sub_service_id:21, description:'Synthetic'}"));
        assertEquals("21", sub.getVehicle_sub_service_id());
        assertEquals("Synthetic", sub.getServiceDescription());
        assertEquals("", sub.getCategory());
        assertFalse(sub.isSelected());
        CreditCard card = new CreditCard(json("{client_cc_id:8, expiration_date:'12/35'}"));
        assertEquals("8", card.getId());
        assertEquals("12/35", card.getExpiration());
        assertEquals("", card.getHolder());
        // An image path gets the base URL in front; with no image the value stays empty, without
        // the prefix.
        assertEquals(Configuration.baseUrlNoBar + "/images/car-1.png",
                new Car(json("{car_id:1, image:'/images/car-1.png'}")).getImage());
        assertEquals("", new Car(json("{car_id:1}")).getImage());
    }
}
