package app.signin;

import java.util.HashMap;
import java.util.Map;

import api.ApiClient;

/**
 * A client and the listeners registered on it (a HashMap by ApiKey), as calls see them when they run.
 */
public final class ClientContext {
    private final ApiClient client;
    private final Map<ApiKey, Object> listeners = new HashMap<>();

    public ClientContext(ApiClient client) {
        this.client = client;
    }

    public ApiClient getClient() {
        return client;
    }

    public Map<ApiKey, Object> getListeners() {
        return listeners;
    }
}
