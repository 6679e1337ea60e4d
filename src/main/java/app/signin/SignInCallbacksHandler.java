package app.signin;

import com.google.android.gms.common.ConnectionResult;

import java.util.Set;

import client.AuthAccount;

/**
 * Told how a sign-in ended: the account and scopes, the failed result, or the cause of a suspension.
 */
public interface SignInCallbacksHandler extends SignInCallbacks {
    void onSuccess(AuthAccount account, Set scopes);

    void onFailure(ConnectionResult result);

    void onSuspended(int cause);
}
