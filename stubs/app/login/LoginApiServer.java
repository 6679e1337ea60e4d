// Stands in for the login/subscription API server that ApiRequests calls (token, subscription benefits, purchase verification); tests start it on 127.0.0.1 and point the system property login.api.base at baseUrl().
package app.login;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringTable;

public final class LoginApiServer {
    private final HttpServer server;
    private final byte[] signingKey = new byte[32];
    /** Authorization code or another app's token -> {userId, email}; only addAccount adds one. */
    private final Map<String, String[]> grants = new ConcurrentHashMap<>();
    /** Issued access token -> userId. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** userId -> {productId, source}; an account has no plan until setPlan gives it one. */
    private final Map<String, String[]> plans = new ConcurrentHashMap<>();
    private final List<Map<String, String>> verifiedPurchases = new ArrayList<>();

    public LoginApiServer() throws IOException {
        new SecureRandom().nextBytes(signingKey);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/auth/v1/token", this::token);
        server.createContext("/subs/v1/subscriptions/", this::benefits);
        server.createContext("/partners/v2/google-play/verify-purchase", this::verifyPurchase);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets grant (a sign-in page's authorization code, or the token another app hands over) sign in this account. */
    public void addAccount(String grant, String userId, String email) {
        grants.put(grant, new String[] {userId, email});
    }

    /** Gives an account a subscription, e.g. ("U1", "cr_fan_pack", "google-play"). */
    public void setPlan(String userId, String productId, String source) {
        plans.put(userId, new String[] {productId, source});
    }

    public synchronized List<Map<String, String>> verifiedPurchases() {
        return new ArrayList<>(verifiedPurchases);
    }

    // POST /auth/v1/token: an authorization code (once) or another app's token for an access token (a JWT).
    private void token(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            reply(exchange, 405, null);
            return;
        }
        Map<String, String> form = readForm(exchange);
        String grantType = form.get(StringTable.get(2749));
        String[] account = null;
        if (StringTable.get(2776).equals(grantType)
                && StringTable.get(2747).equals(form.get("client_id"))
                && "crcyour-client-id://auth".equals(form.get("redirect_uri"))
                && form.get(StringTable.get(2718)) != null) {
            account = grants.remove(form.get(StringTable.get(2718)));
        } else if (StringTable.get(2748).equals(grantType)
                && StringTable.get(2747).equals(form.get(StringTable.get(2746)))
                && form.get(StringTable.get(2748)) != null) {
            account = grants.get(form.get(StringTable.get(2748)));
        }
        if (account == null) {
            reply(exchange, 400, null);
            return;
        }
        String jwt = issueJwt(account[0], account[1]);
        tokens.put(jwt, account[0]);
        try {
            reply(exchange, 200, new JSONObject().put(StringTable.get(2780), jwt).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // GET /subs/v1/subscriptions/{userId}/benefits with the user's own Bearer token.
    private void benefits(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String userId = path.substring("/subs/v1/subscriptions/".length());
        if (!exchange.getRequestMethod().equals("GET") || !userId.endsWith("/benefits")) {
            reply(exchange, 404, null);
            return;
        }
        userId = userId.substring(0, userId.length() - "/benefits".length());
        if (!userId.equals(tokenUser(exchange))) {
            reply(exchange, 401, null);
            return;
        }
        JSONArray items = new JSONArray();
        String[] plan = plans.get(userId);
        try {
            if (plan != null) {
                items.put(new JSONObject().put(StringTable.get(2752), plan[0]).put("source", plan[1]));
            }
            reply(exchange, 200, new JSONObject().put(StringTable.get(2753), items).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // POST /partners/v2/google-play/verify-purchase: records the receipt of a signed-in user; 204, no body.
    private void verifyPurchase(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            reply(exchange, 405, null);
            return;
        }
        String userId = tokenUser(exchange);
        Map<String, String> form = readForm(exchange);
        if (userId == null) {
            reply(exchange, 401, null);
            return;
        }
        // The receipt's fields must all be sent; the billing stand-in signs nothing, so a value may be empty.
        for (int key : new int[] {2771, 2772, 2773}) {
            if (!form.containsKey(StringTable.get(key))) {
                reply(exchange, 400, null);
                return;
            }
        }
        form.put("userId", userId);
        synchronized (this) {
            verifiedPurchases.add(form);
        }
        reply(exchange, 204, null);
    }

    private String tokenUser(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return tokens.get(authorization.substring("Bearer ".length()));
    }

    // Header, the claims the app decodes (anonymous_id; scopes.cr holding ext_id and acc_id as JSON text; exp, iat, nbf), HS256 signature.
    private String issueJwt(String userId, String email) {
        long now = System.currentTimeMillis() / 1000;
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        try {
            JSONObject cr = new JSONObject().put("ext_id", userId).put("acc_id", email);
            JSONObject claims = new JSONObject()
                    .put("anonymous_id", UUID.randomUUID().toString())
                    .put("scopes", new JSONObject().put("cr", cr.toString()))
                    .put("iat", now).put("nbf", now).put("exp", now + 3600);
            String body = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                    + "." + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return body + "." + encoder.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, status == 204 || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
