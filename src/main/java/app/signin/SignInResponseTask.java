/*
 * Carries a sign-in response to the handler thread, where run passes it to handleSignInResponse
 * for checking and callback dispatch.
 */
package app.signin;

import com.google.android.gms.signin.internal.zak;

final class SignInResponseTask implements Runnable {
    final SignInClientImpl client;
    final zak response;

    SignInResponseTask(SignInClientImpl client, zak response) {
        this.client = client;
        this.response = response;
    }

    @Override
    public final void run() {
        SignInClientImpl.handleSignInResponse(client, response);
    }
}
