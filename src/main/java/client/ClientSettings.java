package client;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/**
 * What a sign-in asks for: the scopes (e), the sign-in options handed to the client (f), and the session id (i).
 */
public final class ClientSettings {
    private final Set<Scope> scopes;
    private final Object signInOptions;
    private int sessionId;

    public ClientSettings(Set<Scope> scopes, Object signInOptions) {
        this.scopes = scopes;
        this.signInOptions = signInOptions;
    }

    public Set<Scope> e() {
        return scopes;
    }

    public Object f() {
        return signInOptions;
    }

    public void i(int sessionId) {
        this.sessionId = sessionId;
    }
}
