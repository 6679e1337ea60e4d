/*
 * Posted by startSignIn when no scopes exist; on the handler thread it reports a ConnectionResult
 * with code 4 to the current callbacks.
 */
package app.signin;

import com.google.android.gms.common.ConnectionResult;

final class SignInFailureTask implements Runnable {
    final SignInClientImpl client;

    SignInFailureTask(SignInClientImpl client) {
        this.client = client;
    }

    @Override
    public final void run() {
        SignInCallbacks callbacks = SignInClientImpl.getCallbacks(client);
        ConnectionResult result = new ConnectionResult(4, null, null);
        ((SignInCallbacksHandler) callbacks).onFailure(result);
    }
}
