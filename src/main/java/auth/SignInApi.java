/*
 * One factory: it drops looper, settings and options, passing only context, callbacks and failure
 * listener.
 */
package auth;

import api.ClientFactory;

public final class SignInApi {
    /**
     * Builds Play services' sign-in client.
     */
    public static final ClientFactory CLIENT_FACTORY = (context, looper, settings, options, callbacks, failedListener) -> new com.google.android.gms.signin.internal.a_2(context, callbacks, failedListener);
}
