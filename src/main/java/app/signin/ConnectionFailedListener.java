/*
 * Callback given the ConnectionResult when a connection attempt fails; SignInClientImpl implements
 * it.
 */
package app.signin;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
}
