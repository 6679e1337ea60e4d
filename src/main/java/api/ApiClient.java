package api;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

import client.AuthAccount;
import client.ClientCallbacks;
import client.ConnectionListener;

/**
 * A client of one API, as the calls in app.signin run against it.
 */
public interface ApiClient {
    /** Whether it is connected. */
    boolean a();

    /** The features the connected service offers. */
    Feature[] b();

    /** Whether it is connecting. */
    boolean c();

    /** The package of the service it connects to. */
    String d();

    /** Connects, reporting the result to callbacks. */
    void e(ClientCallbacks callbacks);

    /** Opens the service for the signed-in account and scopes. */
    void f(AuthAccount account, Set<Scope> scopes);

    /** Why it was last disconnected. */
    String g();

    /** The scopes it uses without a sign-in. */
    Set<Scope> h();

    /** Signs the user out, telling listener when done. */
    void i(ConnectionListener listener);

    /** Disconnects, giving the reason. */
    void j(String message);

    /** Whether it needs a sign-in. */
    boolean k();

    /** Whether it performs the sign-in itself. */
    boolean l();

    /** The lowest service version it works with. */
    int m();
}
