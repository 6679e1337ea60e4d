/*
 * Runs ApiRequests.sendRequest against a local LoginApiServer. The server's address is published
 * in the system property login.api.base before any request is made. The send helper blocks on the
 * Reply latch for up to ten seconds, and either callback counts the latch down, so a request that
 * never reports fails the test. As the test names show, type 3 is a post and type 1 is a get.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.StringTable;

/** How a request reports back when the API cannot be reached, and what it sends when it can. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {
    private final LoginApiServer server = new LoginApiServer();

    /**
     * The property is set in the constructor, so each test instance points requests at its own
     * server. close() stops that server and clears the property after every test.
     */
    public ApiRequestsTest() throws Exception {
        System.setProperty("login.api.base", server.baseUrl());
    }

    @After
    public void close() {
        server.stop();
        System.clearProperty("login.api.base");
    }

    @Test
    public void theTokenGoesOnlyInTheHeaderAndTheUserOnlyInThePath() throws Exception {
        server.addAccount("CODE-1", "U1", "u1@example.com");
        Map<String, String> form = new HashMap<>();
        form.put(StringTable.get(2749), StringTable.get(2776));
        form.put(StringTable.get(2718), "CODE-1");
        form.put("redirect_uri", "crcyour-client-id://auth");
        form.put("client_id", StringTable.get(2747));
        // The first step posts the account's code as a form and reads the access token from the
        // JSON reply. The second step uses that token.
        Reply token = send(3, form);
        assertEquals(200, token.status);
        String accessToken = new JSONObject(token.body).getString(StringTable.get(2780));

        Map<String, String> params = new HashMap<>();
        params.put(StringTable.get(959), "U1");
        params.put(StringTable.get(2757), accessToken);
        Reply benefits = send(1, params);
        assertEquals(200, benefits.status);
        assertEquals("{\"" + StringTable.get(2753) + "\":[]}", benefits.body);
        // The map passed in ends up empty: the user is moved into the path and the token into the
        // header, so neither is also sent as a parameter.
        assertTrue(params.isEmpty());
    }

    @Test
    public void anUnreachableServerIsAnErrorForPostsAndNoStatusForGets() throws Exception {
        // With the server stopped first, both requests fail to connect.
        server.stop();
        Map<String, String> form = new HashMap<>();
        form.put(StringTable.get(2718), "CODE-1");
        Reply post = send(3, form);
        assertNotNull(post.error);

        Map<String, String> params = new HashMap<>();
        params.put(StringTable.get(959), "U1");
        Reply get = send(1, params);
        // A get that cannot connect does not call onError. It calls onResponse with status -1 and
        // a null body.
        assertNull(get.error);
        assertEquals(-1, get.status);
        assertNull(get.body);
    }

    private static Reply send(int type, Map<String, String> params) throws InterruptedException {
        Reply reply = new Reply();
        ApiRequests.sendRequest(type, params, reply);
        // await returns false on timeout, which turns a request that never reports into a failed
        // assertion instead of a hang.
        assertTrue(reply.done.await(10, TimeUnit.SECONDS));
        return reply;
    }

    private static final class Reply implements ResponseCallback {
        final CountDownLatch done = new CountDownLatch(1);
        int status;
        String body;
        Exception error;

        @Override
        public void onResponse(int responseCode, String responseBody) {
            status = responseCode;
            body = responseBody;
            done.countDown();
        }

        @Override
        public void onError(Exception exception) {
            error = exception;
            done.countDown();
        }
    }
}
