/*
 * Drives a sign-in client for one set of settings. startSignIn builds a fresh client through the
 * factory on the handler's looper and connects it. Connection callbacks forward to a
 * SignInCallbacks, and responses posted back to the handler are checked and reported as success or
 * failure. The callbacks and signInClient fields are shared state that startSignIn replaces; the
 * posted tasks read them later on the handler thread, so startSignIn must run first.
 */
package app.signin;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zak;

import java.util.Objects;
import java.util.Set;

import auth.SignInApi;
import auth.SignInClient;
import remote.AbstractSignInClient;
import api.ClientFactory;
import api.ConnectionCallbacks;
import client.AuthAccount;
import client.ClientSettings;
import unnamed.StringTable;

public final class SignInClientImpl extends AbstractSignInClient implements ConnectionCallbacks, ConnectionFailedListener {
    private static final ClientFactory DEFAULT_CLIENT_FACTORY = SignInApi.CLIENT_FACTORY;
    private SignInClient signInClient;
    private SignInCallbacks callbacks;
    private final Context context;
    private final Handler handler;
    private final ClientSettings settings;
    /**
     * Read from the settings once, at construction; startSignIn refuses to connect when this is
     * null or empty.
     */
    private final Set scopes;
    private final ClientFactory clientFactory;

    public SignInClientImpl(Context context, Handler handler, ClientSettings settings) {
        super();
        ClientFactory clientFactory = DEFAULT_CLIENT_FACTORY;
        this.context = context;
        this.handler = handler;
        this.settings = settings;
        scopes = settings.e();
        this.clientFactory = clientFactory;
    }

    static SignInCallbacks getCallbacks(SignInClientImpl client) {
        return client.callbacks;
    }

    /**
     * Checks in two stages, first the outer ConnectionResult and then the nested
     * account-resolution result. onSuccess gets the account and scopes only when both succeed;
     * either failure goes to onFailure with the failing result. Every path ends with the same o()
     * call that disconnect() makes.
     */
    static void handleSignInResponse(SignInClientImpl client, zak response) {
        ConnectionResult result = response.H();
        if (result.isSuccess()) {
            zav resolveAccountResponse = response.I();
            // A null nested response throws a NullPointerException here, before any callback runs.
            Objects.requireNonNull(resolveAccountResponse, StringTable.getString(861));
            result = resolveAccountResponse.H();
            if (result.isSuccess()) {
                SignInCallbacks callbacks = client.callbacks;
                AuthAccount account = resolveAccountResponse.I();
                Set scopes = client.scopes;
                ((SignInCallbacksHandler) callbacks).onSuccess(account, scopes);
            } else {
                String resultString = String.valueOf(result);
                Exception exception = new Exception();
                String message = "Sign-in succeeded with resolve account failure: ".concat(resultString);
                // Logging a new Exception puts a stack trace in the log entry.
                Log.wtf(StringTable.getString(3128), message, exception);
                ((SignInCallbacksHandler) client.callbacks).onFailure(result);
            }
        } else {
            ((SignInCallbacksHandler) client.callbacks).onFailure(result);
        }
        ((com.google.android.gms.common.internal.b_2) client.signInClient).o();
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        ((SignInCallbacksHandler) callbacks).onFailure(result);
    }

    @Override
    public final void J(int i) {
        ((SignInCallbacksHandler) callbacks).onSuspended(i);
    }

    @Override
    public final void W() {
        ((com.google.android.gms.signin.internal.a_2) signInClient).T(this);
    }

    /**
     * Posting makes handleSignInResponse run on the handler's thread rather than the caller's.
     */
    public final void postSignInResponse(zak response) {
        SignInResponseTask task = new SignInResponseTask(this, response);
        handler.post(task);
    }

    public final void startSignIn(SignInCallbacks callbacks) {
        SignInClient existing = this.signInClient;
        if (existing != null) {
            ((com.google.android.gms.common.internal.b_2) existing).o();
        }
        // The settings get this instance's identity hash before the client is built from them.
        this.settings.i(System.identityHashCode(this));
        ClientFactory factory = this.clientFactory;
        Context context = this.context;
        Handler handler = this.handler;
        ClientSettings settings = this.settings;
        this.signInClient = (SignInClient) factory.buildClient(context, handler.getLooper(), settings, settings.f(), this, this);
        this.callbacks = callbacks;
        Set scopes = this.scopes;
        // Without scopes no connection is made; a SignInFailureTask is posted instead and reports
        // code 4.
        if (scopes != null && !scopes.isEmpty()) {
            com.google.android.gms.common.internal.b_2 client = (com.google.android.gms.signin.internal.a_2) this.signInClient;
            Objects.requireNonNull(client);
            client.e(new com.google.android.gms.common.internal.a_2(client));
            return;
        }
        this.handler.post(new SignInFailureTask(this));
    }

    public final void disconnect() {
        SignInClient existing = this.signInClient;
        if (existing != null) {
            ((com.google.android.gms.common.internal.b_2) existing).o();
        }
    }
}
