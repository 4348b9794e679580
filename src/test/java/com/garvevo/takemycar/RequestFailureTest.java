/*
 * Checks that each network call reports failure through its callback when the answer is unusable.
 * The cases covered are no connection, a 2xx code other than 200, a body without the key the call
 * needs, and a body that is not the expected JSON. Callbacks append their results as strings to
 * answers, and answer() takes them off one at a time in order. Where the shared test server cannot
 * produce a case, fakeAnswers replaces it on the same port with a minimal HTTP server that returns
 * a fixed code and body.
 */
package com.garvevo.takemycar;

import com.garvevo.takemycar.model.network.car.CarWs;
import com.garvevo.takemycar.model.network.card.Card;
import com.garvevo.takemycar.model.network.services.ServiceWs;
import com.garvevo.takemycar.model.network.user.UserWs;
import com.garvevo.takemycar.model.network.zipvalidator.ZipValidator;
import com.garvevo.takemycar.model.utils.Configuration;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class RequestFailureTest extends AppTestCase {
    /**
     * Login reports this one message for every failure other than rejected credentials.
     */
    private static final String CREDENTIALS_ERROR = "There was an error validating your credentials";

    /**
     * Filled from the callbacks' threads and drained by answer(), so each assertion consumes
     * exactly one request's result.
     */
    private final List<String> answers = new ArrayList<>();
    private HttpServer fake;
    /**
     * Volatile because the fake server's handler thread reads these while the test thread changes
     * them between requests.
     */
    private volatile String fakeBody;
    private volatile int fakeCode;

    private String answer() {
        // Blocks until some callback has added a result, then removes the oldest so the next call
        // sees the following request's answer.
        waitFor("an answer", () -> !answers.isEmpty());
        return answers.remove(0);
    }

    private void fakeAnswers(String body) throws Exception {
        fakeAnswers(HttpURLConnection.HTTP_OK, body);
    }

    /** Stops the stand-in and answers every request where the app sends with this code and body. */
    private void fakeAnswers(int code, String body) throws Exception {
        // Set before the early return, so a later call only changes what the already running fake
        // answers.
        fakeCode = code;
        fakeBody = body;
        if (fake != null)
            return;
        // The fake must listen on the port in the app's base URL, and the test server is stopped
        // first to free that port.
        int port = URI.create(Configuration.baseUrl).getPort();
        server.stop();
        fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        fake.createContext("/", ex -> {
            byte[] bytes = fakeBody.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(fakeCode, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        fake.start();
    }

    @After
    public void stopFake() {
        if (fake != null)
            fake.stop(0);
    }

    @Test
    public void noConnectionAndNon200AreFailures() throws Exception {
        // With the server stopped there is no connection, and validateZip reports false.
        server.stop();
        ZipValidator.validateZip("33130", ok -> answers.add("" + ok));
        assertEquals("false", answer());
        // Other 2xx codes (4xx and 5xx already fail at reading), with bodies that pass with 200
        fakeAnswers(HttpURLConnection.HTTP_CREATED, "{\"status\":\"ok\"}");
        ServiceWs.booking("1700000000", ok -> answers.add("" + ok));
        assertEquals("false", answer());
        fakeAnswers(HttpURLConnection.HTTP_ACCEPTED, "[]");
        // "false null" means the failure carried no car list.
        CarWs.getAll((ok, cars) -> answers.add(ok + " " + cars));
        assertEquals("false null", answer());
    }

    @Test
    public void answersWithoutTheRequiredKeyAreFailures() throws Exception {
        UserWs.register("Demo", DEMO_EMAIL, "", "pw", "1 Main St", "Miami", "FL", "33130",
                ok -> answers.add("" + ok)); // the stand-in answers email_taken, no client_id
        assertEquals("false", answer());
        // A 200 answer with only a status lacks the id or data each of the following calls
        // requires.
        fakeAnswers("{\"status\":\"saved\"}");
        CarWs.addNewCar("Honda", "Fit", "ABC1", "2020", "Red", "", (ok, id) -> answers.add(ok + " " + id));
        assertEquals("false null", answer());
        Card.addNew("4111111111111111", "Demo", "12/35", (ok, message) -> answers.add(ok + " " + message));
        // On failure the card call passes a fixed "Invalid card" message rather than null.
        assertEquals("false Invalid card", answer());
        CarWs.getMakers((ok, makes) -> answers.add(ok + " " + makes));
        assertEquals("false null", answer());
        ServiceWs.addSubService("1", "21", ok -> answers.add("" + ok));
        assertEquals("false", answer());
    }

    @Test
    public void badJsonAnswersAreFailuresWithNull() throws Exception {
        // An array where an object is expected.
        fakeAnswers("[{\"status\":\"ok\"}]");
        ZipValidator.validateZip("33130", ok -> answers.add("" + ok));
        assertEquals("false", answer());
        // An object where an array is expected.
        fakeAnswers("{\"vehicle_service_id\":\"1\"}");
        ServiceWs.getAll((ok, services) -> answers.add(ok + " " + services));
        assertEquals("false null", answer());
        // An array whose items are not objects.
        fakeAnswers("[1]");
        Card.getAll((ok, cards) -> answers.add(ok + " " + cards));
        assertEquals("false null", answer());
        // A body that is not JSON at all.
        fakeAnswers("<html>busy</html>");
        UserWs.recoverPass(DEMO_EMAIL, ok -> answers.add("" + ok));
        assertEquals("false", answer());
    }

    @Test
    public void loginTellsWrongCredentialsFromOtherFailures() throws Exception {
        UserWs.loginUser(DEMO_EMAIL, "wrong", (ok, message) -> answers.add(ok + " " + message));
        // The real test server rejects a wrong password, and only that case gets the specific
        // message.
        assertEquals("false Wrong email or password", answer());
        fakeAnswers("{\"status\":\"logged\"}");
        UserWs.loginUser(DEMO_EMAIL, DEMO_PASSWORD, (ok, message) -> answers.add(ok + " " + message));
        // A 200 answer without the expected fields, like the lost connection below, falls back to
        // the generic message.
        assertEquals("false " + CREDENTIALS_ERROR, answer());
        fake.stop(0);
        UserWs.loginUser(DEMO_EMAIL, DEMO_PASSWORD, (ok, message) -> answers.add(ok + " " + message));
        assertEquals("false " + CREDENTIALS_ERROR, answer());
    }
}
