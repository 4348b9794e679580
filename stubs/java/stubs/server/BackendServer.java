// Stand-in for the app's backend server, which cannot be had here: a small HTTP server on loopback
// that answers the endpoints of ../shared/api.md (log-in, account, addresses, cars and their photos,
// cards, services and bookings) from records kept in memory and the data files in stubs/data. It
// also stands in for the outside vehicle makes/models service, under /vehicles/, and for the
// payment provider, which declines unless a test switches it to approve.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    private static final String API_KEY_HEADER = "X-Api-Key";
    private static final String API_KEY = "tmc-android";
    private static final String TOKEN_HEADER = "X-Session-Token";

    private final HttpServer http;

    // From the data files
    private final JSONArray services, subServices, stations, makes;
    private final JSONObject zipcodes;
    private final int capacityPerHour;

    // Records kept in memory; every record but a client's carries the client_id that owns it.
    private final List<JSONObject> clients = new ArrayList<>(), addresses = new ArrayList<>(),
            cars = new ArrayList<>(), cards = new ArrayList<>(), clientServices = new ArrayList<>(),
            passwordResets = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>(); // session token -> client_id
    private final Map<String, byte[]> images = new HashMap<>(); // path -> PNG bytes
    private int lastId = 0;
    private boolean approving = false;

    /** An answer other than 200. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private BackendServer(int port) throws Exception {
        String dir = System.getProperty("stubs.data", "stubs/data");
        JSONObject s = read(dir, "services.json");
        services = s.getJSONArray("services");
        subServices = s.getJSONArray("sub_services");
        stations = s.getJSONArray("stations");
        capacityPerHour = s.getInt("booking_capacity_per_hour");
        zipcodes = read(dir, "zipcodes.json").getJSONObject("zipcodes");
        makes = read(dir, "vehicles.json").getJSONArray("makes");
        JSONArray demo = read(dir, "demo.json").getJSONArray("clients");
        for (int i = 0; i < demo.length(); i++) {
            JSONObject c = demo.getJSONObject(i);
            String id = register(c).getString("client_id");
            for (int j = 0; j < c.getJSONArray("addresses").length(); j++)
                saveAddress(new JSONObject().put("client_id", id), c.getJSONArray("addresses").getJSONObject(j));
            for (int j = 0; j < c.getJSONArray("cars").length(); j++)
                saveCar(new JSONObject().put("client_id", id), c.getJSONArray("cars").getJSONObject(j));
            for (int j = 0; j < c.getJSONArray("cards").length(); j++)
                addCard(id, c.getJSONArray("cards").getJSONObject(j));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on loopback; port 0 takes a free port. */
    public static BackendServer start(int port) throws Exception {
        return new BackendServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    /** The app's takemycar.baseUrl. */
    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    /** The app's takemycar.vehiclesUrl. */
    public String vehiclesUrl() {
        return baseUrl() + "vehicles/";
    }

    /** The payment stand-in declines; only tests switch it to approve. */
    public synchronized void setApproving(boolean approving) {
        this.approving = approving;
    }

    /**
     * A copy of everything kept for the client with this email (client with password, addresses,
     * cars, cards, services with their sub services, password resets), or null for an unknown email.
     */
    public synchronized JSONObject snapshot(String email) throws JSONException {
        JSONObject client = byEmail(email);
        if (client == null)
            return null;
        String id = client.getString("client_id");
        Predicate<JSONObject> all = r -> true;
        return new JSONObject(new JSONObject().put("client", client)
                .put("addresses", list(addresses, id, all)).put("cars", list(cars, id, all))
                .put("cards", list(cards, id, all)).put("services", list(clientServices, id, all))
                .put("password_resets", list(passwordResets, id, all)).toString());
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("takemycar.baseUrl=" + server.baseUrl());
        System.out.println("takemycar.vehiclesUrl=" + server.vehiclesUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = HttpURLConnection.HTTP_OK;
        Object answer;
        try {
            synchronized (this) {
                answer = route(ex);
            }
        } catch (Fail f) {
            code = f.code;
            answer = f.getMessage();
        } catch (Exception e) {
            code = HttpURLConnection.HTTP_BAD_REQUEST;
            answer = String.valueOf(e.getMessage());
        }
        byte[] body;
        if (answer instanceof byte[]) {
            body = (byte[]) answer;
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            if (code != HttpURLConnection.HTTP_OK)
                answer = "{\"error\":" + JSONObject.quote((String) answer) + "}";
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        // Photos are fetched by the image loader, which sends no headers.
        if (method.equals("GET") && images.containsKey(path))
            return images.get(path);
        if (path.startsWith("/vehicles/"))
            return vehicles(path.substring("/vehicles/".length()), q);
        if (!API_KEY.equals(ex.getRequestHeaders().getFirst(API_KEY_HEADER)))
            throw new Fail(HttpURLConnection.HTTP_FORBIDDEN, "missing or wrong api key");

        String[] parts = path.substring(1).split("/");
        String id = parts.length > 1 ? parts[1] : null;
        String route = method + " " + parts[0] + (id == null ? "" : "/" + (id.matches("\\d+") ? "N" : id));
        JSONObject b = new JSONObject();
        if (method.equals("POST") || method.equals("PUT")) {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!text.trim().isEmpty())
                b = new JSONObject(text);
        }

        switch (route) {
            case "POST login": return login(b);
            case "POST recover-password": return recover(b);
            case "POST client": return register(b);
            case "POST zipcode": return new JSONObject().put("status", zipcodes.has(b.optString("zipcode")) ? "ok" : "not_served");
        }

        String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
        String me = token == null ? null : tokens.get(token);
        if (me == null)
            throw new Fail(HttpURLConnection.HTTP_UNAUTHORIZED, "missing or unknown session token");

        switch (route) {
            case "POST client/N": return update(me, id, b);
            case "GET client-address": return list(addresses, me, r -> true);
            case "POST client-address": return saveAddress(new JSONObject().put("client_id", me), b);
            case "PUT client-address/N": return saveAddress(own(addresses, "client_address_id", id, me), b);
            case "DELETE client-address/N": return delete(addresses, own(addresses, "client_address_id", id, me));
            case "GET car": return list(cars, me, r -> true);
            case "POST car": return saveCar(new JSONObject().put("client_id", me), b);
            case "PUT car/N": return saveCar(own(cars, "car_id", id, me), b);
            case "DELETE car/N": {
                JSONObject car = own(cars, "car_id", id, me);
                images.remove(car.optString("image"));
                return delete(cars, car);
            }
            case "POST car-image": return carImage(own(cars, "car_id", b.optString("car_id"), me), b);
            case "GET client-cc": return list(cards, me, r -> true, "client_id");
            case "POST client-cc": return addCard(me, b);
            case "DELETE client-cc/N": return delete(cards, own(cards, "client_cc_id", id, me));
            case "GET vehicle-service": return services;
            case "GET vehicle-service/address": return stationsOf(service(q.get("service_id")).getString("vehicle_service_id"));
            case "GET vehicle-sub-service": return subServicesOf(service(q.get("service_id")).getString("vehicle_service_id"));
            case "POST client-service": return addClientService(me, b);
            case "PUT client-service/N": return setStatus(own(clientServices, "client_service_id", id, me), b);
            case "GET client-service": return list(clientServices, me, r -> pickUp(r) >= startOfDay(0), "client_id", "sub_services");
            case "GET current-services": return list(clientServices, me, r -> pickUp(r) >= startOfDay(0) && pickUp(r) < startOfDay(1)
                    && !r.optString("status").equals("canceled"), "client_id", "sub_services");
            case "GET services-history": return list(clientServices, me, r -> Long.parseLong(r.optString("drop_off_time")) < System.currentTimeMillis()
                    || r.optString("status").equals("canceled") || r.optString("status").equals("complete"), "client_id", "sub_services");
            case "POST client-sub-service": return addSubService(me, b);
            case "GET booking": return booking(Long.parseLong(q.getOrDefault("pick_up_time", "")));
            case "POST payment": {
                own(clientServices, "client_service_id", b.optString("service_id"), me);
                return new JSONObject().put("status", approving ? "ok" : "declined");
            }
        }
        throw new Fail(HttpURLConnection.HTTP_NOT_FOUND, "no such endpoint: " + method + " " + path);
    }

    // Account

    private JSONObject login(JSONObject b) throws JSONException {
        JSONObject client = byEmail(b.optString("email"));
        if (client == null || b.optString("password").isEmpty() || !client.optString("password").equals(b.optString("password")))
            return new JSONObject().put("status", "not_logged");
        String token = UUID.randomUUID().toString();
        tokens.put(token, client.getString("client_id"));
        return new JSONObject().put("status", "logged").put("client", copy(client, "password")).put("session_token", token);
    }

    private JSONObject recover(JSONObject b) throws JSONException {
        JSONObject client = byEmail(b.optString("email"));
        if (client == null)
            return new JSONObject().put("status", "unknown_email");
        passwordResets.add(new JSONObject().put("client_id", client.getString("client_id"))
                .put("email", client.getString("email")).put("requested_at", System.currentTimeMillis()));
        return new JSONObject().put("status", "sent");
    }

    private JSONObject register(JSONObject b) throws JSONException {
        if (b.optString("email").isEmpty() || b.optString("password").isEmpty() || b.optString("fullname").isEmpty())
            return new JSONObject().put("status", "missing_fields");
        if (byEmail(b.optString("email")) != null)
            return new JSONObject().put("status", "email_taken");
        JSONObject client = new JSONObject().put("client_id", nextId());
        fill(client, b, "fullname", "email", "contact", "address", "city", "state", "zipcode", "image", "password");
        clients.add(client);
        return new JSONObject().put("client_id", client.getString("client_id"));
    }

    private JSONObject update(String me, String id, JSONObject b) throws JSONException {
        if (!me.equals(id))
            throw new Fail(HttpURLConnection.HTTP_NOT_FOUND, "no such client");
        JSONObject client = byId(me), other = byEmail(b.optString("email"));
        if (b.optString("email").isEmpty() || (other != null && other != client))
            return new JSONObject().put("status", "email_taken");
        fill(client, b, "fullname", "email", "address", "city", "state", "zipcode");
        if (!b.optString("password").isEmpty())
            client.put("password", b.getString("password"));
        return new JSONObject().put("client_id", me);
    }

    // Addresses, cars, cards

    private JSONObject saveAddress(JSONObject a, JSONObject b) throws JSONException {
        if (!a.has("client_address_id")) {
            a.put("client_address_id", nextId());
            addresses.add(a);
        }
        fill(a, b, "title", "address", "city", "state", "zipcode");
        // An address lies at the centre of its zip code, when that zip is served.
        JSONObject zip = zipcodes.optJSONObject(a.getString("zipcode"));
        a.put("latitude", zip == null ? "0" : zip.getString("latitude"));
        a.put("longitude", zip == null ? "0" : zip.getString("longitude"));
        return copy(a);
    }

    private JSONObject saveCar(JSONObject car, JSONObject b) throws JSONException {
        if (!car.has("car_id")) {
            car.put("car_id", nextId());
            cars.add(car);
        }
        fill(car, b, "make", "model", "plate", "year", "color");
        return copy(car);
    }

    private JSONObject carImage(JSONObject car, JSONObject b) throws JSONException {
        byte[] png = Base64.getMimeDecoder().decode(b.getString("base64"));
        if (png.length == 0)
            throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, "empty image");
        images.remove(car.optString("image"));
        // A new path for every upload, so that no cache shows the earlier photo.
        String path = "/images/car-" + car.getString("car_id") + "-" + nextId() + ".png";
        images.put(path, png);
        car.put("image", path);
        return new JSONObject().put("car_id", car.getString("car_id")).put("image", path);
    }

    private JSONObject addCard(String me, JSONObject b) throws JSONException {
        String number = b.optString("number"), expiration = b.optString("expiration_date");
        if (!luhn(number))
            return new JSONObject().put("validation_messages", new JSONObject().put("number", "The card number is not valid"));
        if (!notPast(expiration))
            return new JSONObject().put("validation_messages", new JSONObject().put("expiration_date", "The expiration date must be MM/YY and not past"));
        JSONObject card = new JSONObject().put("client_cc_id", nextId()).put("client_id", me);
        fill(card, b, "type", "card_holder", "number", "expiration_date");
        cards.add(card);
        return copy(card, "client_id");
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}"))
            return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1)
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    static boolean notPast(String expiration) {
        if (!expiration.matches("(0[1-9]|1[0-2])/\\d\\d"))
            return false;
        YearMonth month = YearMonth.of(2000 + Integer.parseInt(expiration.substring(3)), Integer.parseInt(expiration.substring(0, 2)));
        return !month.isBefore(YearMonth.now());
    }

    // Services

    private JSONObject service(String id) throws JSONException {
        for (int i = 0; i < services.length(); i++)
            if (services.getJSONObject(i).getString("vehicle_service_id").equals(id))
                return services.getJSONObject(i);
        throw new Fail(HttpURLConnection.HTTP_NOT_FOUND, "no such service");
    }

    private JSONArray stationsOf(String serviceId) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < stations.length(); i++) {
            JSONObject station = stations.getJSONObject(i);
            JSONArray served = station.getJSONArray("services");
            for (int j = 0; j < served.length(); j++)
                if (served.getString(j).equals(serviceId))
                    out.put(copy(station, "services"));
        }
        return out;
    }

    private JSONArray subServicesOf(String serviceId) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < subServices.length(); i++)
            if (subServices.getJSONObject(i).getString("vehicle_service_id").equals(serviceId))
                out.put(subServices.getJSONObject(i));
        return out;
    }

    private JSONObject addClientService(String me, JSONObject b) throws JSONException {
        String serviceId = service(b.optString("service_id")).getString("vehicle_service_id");
        own(cars, "car_id", b.optString("car_id"), me);
        own(addresses, "client_address_id", b.optString("pick_up_address_id"), me);
        own(addresses, "client_address_id", b.optString("drop_off_address_id"), me);
        own(addresses, "client_address_id", b.optString("bill_address"), me);
        own(cards, "client_cc_id", b.optString("client_cc_id"), me);
        JSONObject s = new JSONObject().put("client_service_id", nextId()).put("client_id", me)
                .put("service_id", serviceId).put("car_id", b.getString("car_id")).put("status", "new")
                .put("pick_up_address_id", b.getString("pick_up_address_id"))
                // Unix seconds come in; epoch milliseconds go out.
                .put("pick_up_time", String.valueOf(seconds(b.getString("pick_up_time")) * 1000L))
                .put("pick_up_key_location", b.optString("pick_up_key_location"))
                .put("drop_off_address_id", b.getString("drop_off_address_id"))
                .put("drop_off_time", String.valueOf(seconds(b.getString("drop_off_time")) * 1000L))
                .put("drop_off_key_location", b.optString("drop_off_key_location"))
                .put("extra", b.optString("extra").equals("1") ? "yes" : "no");
        fill(s, b, "gas_type", "gas_amount", "service_address_id", "client_cc_id", "bill_name", "bill_address");
        s.put("sub_services", new JSONArray());
        clientServices.add(s);
        return new JSONObject().put("client_service_id", s.getString("client_service_id"));
    }

    /** Unix seconds in ASCII digits; Long.parseLong alone would also take other scripts' digits. */
    private static long seconds(String s) {
        if (!s.matches("[0-9]+"))
            throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, "not Unix seconds: " + s);
        return Long.parseLong(s);
    }

    private JSONObject setStatus(JSONObject s, JSONObject b) throws JSONException {
        String status = b.optString("status");
        if (!status.equals("canceled") && !status.equals("not_paid") && !status.equals("pending"))
            throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, "status must be canceled, not_paid or pending");
        s.put("status", status);
        return new JSONObject().put("service_id", s.getString("service_id"))
                .put("client_service_id", s.getString("client_service_id")).put("status", status);
    }

    private JSONObject addSubService(String me, JSONObject b) throws JSONException {
        JSONObject s = own(clientServices, "client_service_id", b.optString("client_service_id"), me);
        String subId = b.optString("vehicle_sub_service_id");
        JSONArray offered = subServicesOf(s.getString("service_id"));
        for (int i = 0; i < offered.length(); i++)
            if (offered.getJSONObject(i).getString("vehicle_sub_service_id").equals(subId)) {
                s.getJSONArray("sub_services").put(subId);
                return new JSONObject().put("client_service_id", s.getString("client_service_id")).put("vehicle_sub_service_id", subId);
            }
        throw new Fail(HttpURLConnection.HTTP_NOT_FOUND, "no such sub service for this service");
    }

    /** Full once the hour of that pick-up holds its capacity of services that are not canceled. */
    private JSONObject booking(long pickUpMs) throws JSONException {
        long hour = hourOf(pickUpMs);
        int taken = 0;
        for (JSONObject s : clientServices)
            if (!s.optString("status").equals("canceled") && hourOf(pickUp(s)) == hour)
                taken++;
        return new JSONObject().put("status", taken < capacityPerHour ? "ok" : "full");
    }

    // The makes/models service

    private JSONObject vehicles(String what, Map<String, String> q) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = 0; i < makes.length(); i++) {
            JSONObject make = makes.getJSONObject(i);
            if (what.equals("makes")) {
                results.put(copy(make, "models"));
            } else if (what.equals("models") && String.valueOf(make.getInt("Make_ID")).equals(q.get("make_id"))) {
                JSONArray models = make.getJSONArray("models");
                for (int j = 0; j < models.length(); j++)
                    results.put(copy(models.getJSONObject(j)).put("Make_ID", make.getInt("Make_ID")).put("Make_Name", make.getString("Make_Name")));
            } else if (!what.equals("models")) {
                throw new Fail(HttpURLConnection.HTTP_NOT_FOUND, "no such endpoint");
            }
        }
        return new JSONObject().put("Count", results.length()).put("Message", "Response returned successfully").put("Results", results);
    }

    // Helpers

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private JSONObject byEmail(String email) {
        for (JSONObject c : clients)
            if (!email.isEmpty() && c.optString("email").equalsIgnoreCase(email))
                return c;
        return null;
    }

    private JSONObject byId(String id) {
        for (JSONObject c : clients)
            if (c.optString("client_id").equals(id))
                return c;
        return null;
    }

    /** The record with that id, when it belongs to the client; otherwise 404. */
    private JSONObject own(List<JSONObject> records, String idKey, String id, String me) {
        for (JSONObject r : records)
            if (r.optString(idKey).equals(id) && r.optString("client_id").equals(me))
                return r;
        throw new Fail(HttpURLConnection.HTTP_NOT_FOUND, "no such record: " + idKey + " " + id);
    }

    private JSONArray list(List<JSONObject> records, String me, Predicate<JSONObject> keep, String... hide) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject r : records)
            if (r.optString("client_id").equals(me) && keep.test(r))
                mine.add(r);
        if (records == clientServices)
            mine.sort(Comparator.comparingLong(BackendServer::pickUp));
        JSONArray out = new JSONArray();
        for (JSONObject r : mine)
            out.put(copy(r, hide));
        return out;
    }

    private JSONObject delete(List<JSONObject> records, JSONObject record) throws JSONException {
        records.remove(record);
        return new JSONObject().put("status", "deleted");
    }

    private static JSONObject copy(JSONObject r, String... hide) throws JSONException {
        JSONObject out = new JSONObject(r.toString());
        for (String key : hide)
            out.remove(key);
        return out;
    }

    private static void fill(JSONObject record, JSONObject b, String... keys) throws JSONException {
        for (String key : keys)
            record.put(key, b.optString(key));
    }

    private static long pickUp(JSONObject s) {
        return Long.parseLong(s.optString("pick_up_time"));
    }

    /** Midnight of today (0) or of a later day, in the server's time zone. */
    private static long startOfDay(int plusDays) {
        return LocalDate.now().plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static long hourOf(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.HOURS).toInstant().toEpochMilli();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static JSONObject read(String dir, String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(dir, name)), StandardCharsets.UTF_8));
    }
}
